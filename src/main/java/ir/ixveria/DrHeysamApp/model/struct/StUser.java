package ir.ixveria.DrHeysamApp.model.struct;

/**
 * An account; the password is only sent to the server, never stored locally.
 */
public class StUser
{
    public String name;
    public String family;
    public String email;
    public String password;

    public StUser()
    {
    }

    public StUser(String name, String family, String email, String password)
    {
        this.name = name;
        this.family = family;
        this.email = email;
        this.password = password;
    }
}
