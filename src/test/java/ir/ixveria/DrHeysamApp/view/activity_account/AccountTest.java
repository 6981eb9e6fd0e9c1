/*
 * Drives the account screens (login, sign-up, forgotten password, change password, profile and
 * logout) through Robolectric against the stub server, checking toasts, alert dialogs, the stored
 * user and the library. Each form validates its fields locally in a fixed order and toasts the
 * first empty one before any request. Server refusals show an alert and keep the screen open,
 * while success finishes it. The private helpers build activities, follow started intents, type,
 * click and wait for dialogs; tryAgain toggles shadow connectivity to reach the no-network retry
 * path.
 */
package ir.ixveria.DrHeysamApp.view.activity_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.Harness;
import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.AccountModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.struct.StAccount;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StUser;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends Harness {

    /**
     * Login saves each library book's cover here as the book id plus .png and stores that path as
     * the book image.
     */
    private static final File COVERS = new File("/data/data/ir.ixveria.DrHeysamApp/book images/");

    @Test
    public void loginRefusesEmptyFieldsFailsOnWrongPasswordAndStoresUserAndLibrary() {
        // Removing old covers makes the length checks below pass only on files written by this
        // login.
        new File(COVERS, "1.png").delete();
        new File(COVERS, "2.png").delete();
        ActivityLogin a = open(ActivityLogin.class);
        click(a, R.id.btnLogin);
        toast(R.string.account_enter_email);
        type(a, R.id.edtEmail, "ali@example.com");
        click(a, R.id.btnLogin);
        toast(R.string.enter_password);
        // Local validation stops both attempts before any request, so no dialog has appeared yet.
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.edtPassword, "wrong");
        click(a, R.id.btnLogin);
        ok(dialog(R.string.failed_login));
        assertNull(DB.User.selectUser());
        // A refused login stores nothing and leaves the form open for another try.
        assertFalse(a.isFinishing());

        type(a, R.id.edtPassword, "1234");
        click(a, R.id.btnLogin);
        // The activity finishes only after the server answers, so the test waits for isFinishing.
        waitFor(a::isFinishing);
        toast(R.string.success_login);
        assertEquals("Ali Rezaei ali@example.com", user());
        List<StBook> library = library();
        assertEquals(2, library.size());
        assertEquals("The Silent River", library.get(0).title);
        assertEquals("Winter Garden", library.get(1).title);
        // Every cover is served from the same stub image, so each saved file must reach that
        // image's size; the covers keep downloading after the login screen has finished.
        long size = new File("stubs/server/data/files/cover11.png").length();
        for (StBook book : library) {
            File cover = new File(COVERS, book.id + ".png");
            assertEquals(cover.getPath(), book.image);
            waitFor(() -> cover.length() == size);
        }
    }

    @Test
    public void loginWhoseLibraryCannotBeFetchedFreesTheScreen() {
        // The library request answers with status 500 and an empty body, so the login goes through
        // but fetching the library fails.
        serverAnswers("getUserLibrary", 500, "");
        ActivityLogin a = open(ActivityLogin.class);
        type(a, R.id.edtEmail, "ali@example.com");
        type(a, R.id.edtPassword, "1234");
        click(a, R.id.btnLogin);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The progress dialog must be dismissed on this failure, or the screen stays blocked.
        waitFor(() -> !wait.isShowing());
        toast(R.string.error_get_data_from_server);
    }

    @Test
    public void signUpFromLoginRefusesEmptyFieldsInOrderAndATakenEmailThenStoresUserAtOk() {
        ActivityLogin login = open(ActivityLogin.class);
        click(login, R.id.btnLogup);
        assertTrue(login.isFinishing());
        ActivityLogup a = follow(login, ActivityLogup.class);
        int[] fields = {R.id.edtName, R.id.edtFamily, R.id.edtEmail, R.id.edtPassword};
        int[] toasts = {R.string.enter_name, R.string.enter_family, R.string.account_enter_email, R.string.enter_password};
        String[] values = {"Neda", "Karimi", "ali@example.com", "pw"};
        // Each pass clicks with one more field filled, so the toast names the first empty field
        // and proves the check order: name, family, email, password.
        for (int i = 0; i < 4; i++) {
            click(a, R.id.btnLogup);
            toast(toasts[i]);
            type(a, fields[i], values[i]);
        }
        assertNull(ShadowDialog.getLatestDialog());
        click(a, R.id.btnLogup);
        // This email belongs to an existing account, so the server refuses the sign-up and nothing
        // is stored.
        ok(dialog(R.string.failed_logup));
        assertNull(DB.User.selectUser());

        type(a, R.id.edtEmail, "neda@example.com");
        click(a, R.id.btnLogup);
        AlertDialog success = dialog(R.string.success_logup);
        // The user is stored only when the success dialog's OK runs, not when the answer arrives.
        assertNull(DB.User.selectUser());
        ok(success);
        assertEquals("Neda Karimi neda@example.com", user());
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgotPasswordFromLoginRefusesEmptyAndUnknownEmailThenSucceeds() {
        ActivityLogin login = open(ActivityLogin.class);
        click(login, R.id.txtForgetPass);
        assertTrue(login.isFinishing());
        ActivityForgetPassword a = follow(login, ActivityForgetPassword.class);
        click(a, R.id.btnRerievePassword);
        toast(R.string.enter_email);
        assertNull(ShadowDialog.getLatestDialog());
        type(a, R.id.edtEmail, "nobody@example.com");
        click(a, R.id.btnRerievePassword);
        ok(dialog(R.string.retrieve_password_fail));
        assertFalse(a.isFinishing());
        type(a, R.id.edtEmail, "ali@example.com");
        click(a, R.id.btnRerievePassword);
        ok(dialog(R.string.retrieve_password_success));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePasswordFromProfileRefusesEmptyAndWrongOldThenNewPasswordHolds() {
        // Puts a user straight into the database so the profile screen opens as logged in.
        DB.User.insert(new StUser("Sara", "Moradi", "sara@example.com", ""));
        ActivityProfile profile = open(ActivityProfile.class);
        click(profile, R.id.txtChangePassword);
        ActivityChangePassword a = follow(profile, ActivityChangePassword.class);
        click(a, R.id.btnChangePassword);
        toast(R.string.val_old_password);
        type(a, R.id.edtOldPass, "wrong");
        click(a, R.id.btnChangePassword);
        // An old password alone is still incomplete, so validation now asks for the new one.
        toast(R.string.val_new_password);
        assertNull(ShadowDialog.getLatestDialog());
        type(a, R.id.edtNewPass, "efgh");
        click(a, R.id.btnChangePassword);
        // The server rejects the wrong old password, and the form stays open for correction.
        ok(dialog(R.string.change_password_fail));
        assertFalse(a.isFinishing());
        type(a, R.id.edtOldPass, "abcd");
        click(a, R.id.btnChangePassword);
        ok(dialog(R.string.change_password_success));
        assertTrue(a.isFinishing());
        // Logs in directly through AccountModel to confirm the server now rejects the old password
        // and accepts the new one.
        assertTrue(serverLogin("sara@example.com", "abcd").error);
        assertFalse(serverLogin("sara@example.com", "efgh").error);
    }

    @Test
    public void accountButtonOpensLoginOrProfileAndLogoutClearsUserAndLibrary() {
        ActivityMain main = open(ActivityMain.class);
        click(main, R.id.btnAccount);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // A library row is added so that logout can be shown to clear the library as well as the
        // user.
        DB.Library.insertOneBook(1, "The Silent River", "Sara Karimi", "cover", "file", 1, 0, 0, null);
        click(main, R.id.btnAccount);
        ActivityProfile profile = follow(main, ActivityProfile.class);
        assertEquals("Ali Rezaei", ((TextView) profile.findViewById(R.id.txtNameFamily)).getText().toString());
        assertEquals("ali@example.com", ((TextView) profile.findViewById(R.id.txtEmail)).getText().toString());
        click(profile, R.id.txtLogout);
        assertTrue(profile.isFinishing());
        assertNull(DB.User.selectUser());
        assertTrue(library().isEmpty());

        click(main, R.id.btnAccount);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkEachFormShowsNoNetAndTryAgainSendsItOnceOnline() {
        logIn();
        ActivityLogin login = open(ActivityLogin.class);
        type(login, R.id.edtEmail, "ali@example.com");
        type(login, R.id.edtPassword, "wrong");
        // A wrong password makes the resent form end at the failure dialog, which shows the
        // request really reached the server.
        tryAgain(login, R.id.btnLogin, R.string.failed_login);

        ActivityLogup logup = open(ActivityLogup.class);
        type(logup, R.id.edtName, "Ali");
        type(logup, R.id.edtFamily, "Rezaei");
        type(logup, R.id.edtEmail, "ali@example.com");
        type(logup, R.id.edtPassword, "pw");
        tryAgain(logup, R.id.btnLogup, R.string.failed_logup);

        ActivityForgetPassword forget = open(ActivityForgetPassword.class);
        type(forget, R.id.edtEmail, "nobody@example.com");
        tryAgain(forget, R.id.btnRerievePassword, R.string.retrieve_password_fail);

        ActivityChangePassword change = open(ActivityChangePassword.class);
        type(change, R.id.edtOldPass, "wrong");
        type(change, R.id.edtNewPass, "new");
        tryAgain(change, R.id.btnChangePassword, R.string.change_password_fail);
    }

    /** Offline, the button shows the no-network dialog; back online, its Try again sends the form. */
    private static void tryAgain(Activity a, int button, int answer) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline; the original info is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, button);
        AlertDialog noNet = dialog(R.string.no_net);
        // Connectivity returns before OK is pressed, so the retry triggered by OK finds a network
        // and sends the form.
        shadowOf(cm).setActiveNetworkInfo(net);
        ok(noNet);
        // The server's answer arrives as its own dialog once the retry completes.
        ok(dialog(answer));
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() runs the activity through create, start, resume and visible, so its views can be
        // found and clicked at once.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity the given one started, created from its intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras to the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener synchronously; anything the listener posts needs waitFor
        // or looper idling before it shows.
        a.findViewById(id).performClick();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void toast(int id) {
        // Only the most recent toast counts, so each check must follow the click that raised it.
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a showing AlertDialog with the given message. */
    private static AlertDialog dialog(int message) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && text(message).equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !d.isShowing()); // the button's action runs through the looper
    }

    private static String user() {
        // Assumes a stored user; selectUser returns null when there is none, which would throw
        // here.
        StUser u = DB.User.selectUser();
        return u.name + " " + u.family + " " + u.email;
    }

    private static List<StBook> library() {
        List<StBook> books = new ArrayList<>();
        // The callback must fire before selectLibraryBooks returns, or an empty list comes back.
        DB.Library.selectLibraryBooks(new DB.Library.OnLibrarySelectListener() {
            public void onLibrarySelectDataReceive(ArrayList<StBook> list) {
                books.addAll(list);
            }

            public void onLibrarySelectFail() {
                fail("library not readable");
            }
        });
        return books;
    }

    private static StAccount serverLogin(String email, String password) {
        // A one-element array lets the anonymous listener hand the reply back to this method.
        StAccount[] reply = new StAccount[1];
        new AccountModel(new AccountModel.OnLogupListener() {
            public void onAccountDataReceived(StAccount account) {
                reply[0] = account;
            }

            public void onAccountFail() {
                fail("no answer");
            }
        }).login(email, password);
        // The request is asynchronous; the error flag on the returned StAccount tells acceptance
        // from refusal.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
