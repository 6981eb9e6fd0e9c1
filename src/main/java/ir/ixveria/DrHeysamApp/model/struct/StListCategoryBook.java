/*
 * Three book lists for a category view: new, hot and visited books.
 */
package ir.ixveria.DrHeysamApp.model.struct;

import java.util.ArrayList;

public class StListCategoryBook
{
    public ArrayList<StBook> newBooks;
    public ArrayList<StBook> hotBooks;
    public ArrayList<StBook> visitedBooks;
}
