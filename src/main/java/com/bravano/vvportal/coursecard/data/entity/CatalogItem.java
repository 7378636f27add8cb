/*
 * A Room entity keyed by book and user, so the table holds at most one catalog row for each pair.
 */
package com.bravano.vvportal.coursecard.data.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.io.Serializable;

/**
 * The cached course-card catalog of one book for one user (table exam_collect): the ids of the
 * course card, question bank and mock test that the book offers, and their page urls. Passed in a
 * Bundle, hence Serializable.
 */
@Entity(tableName = "exam_collect", primaryKeys = {"bookId", "userId"})
public class CatalogItem implements Serializable {

    public int bookId;
    public int userId;
    // The column names differ from the field names, so queries written against the table must use
    // card, test and wrongTest.
    @ColumnInfo(name = "card")
    public int courseCardId;
    @ColumnInfo(name = "test")
    public int questionBankId;
    @ColumnInfo(name = "wrongTest")
    public int mockTestId;
    public String testUrl;
    public String errUrl;
}
