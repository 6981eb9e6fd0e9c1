/*
 * Result of an account request: an error flag, plus the user record when the request succeeded.
 */
package ir.ixveria.DrHeysamApp.model.struct;

public class StAccount
{
    public boolean error;
    public StUser user;
}
