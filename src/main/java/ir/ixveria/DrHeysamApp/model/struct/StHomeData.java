/*
 * Home screen payload: popular categories, the new, hot and newly selected book lists, and any
 * further titled lists.
 */
package ir.ixveria.DrHeysamApp.model.struct;

import java.util.ArrayList;

public class StHomeData
{
    public ArrayList<StCategory> popularCategory;
    public StHomeList newBooks;
    public StHomeList hotBooks;
    public ArrayList<StHomeList> otherList;

    public StHomeList newSelectedBooks;
}
