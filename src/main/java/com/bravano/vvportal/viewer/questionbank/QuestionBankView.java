/*
 * Presenter contract whose attached callback type is QuestionBankCallback; it adds no members of
 * its own.
 */
package com.bravano.vvportal.viewer.questionbank;

import com.bravano.vvportal.Presenter;

public interface QuestionBankView extends Presenter<QuestionBankCallback> {

}
