/*
 * Holds an id, a date string and content text, with no annotations or accessors.
 */
package models;

import java.io.Serializable;

public class Notification implements Serializable
{

    public int id;
    public String date;
    public String content;

}
