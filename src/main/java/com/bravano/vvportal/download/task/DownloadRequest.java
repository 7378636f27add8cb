/*
 * Empty class with no fields or methods; instances carry only their type.
 */
package com.bravano.vvportal.download.task;

public class DownloadRequest {

}
