/*
 * Marker interface that adds no members to PageView; QuestionBankView uses it as its callback
 * type.
 */
package com.bravano.vvportal.viewer.questionbank;

import com.bravano.vvportal.PageView;

public interface QuestionBankCallback extends PageView {

}
