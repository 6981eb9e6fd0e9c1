/*
 * Sends account requests (sign-up, login, password change and password retrieval) to the server
 * through the shared Retrofit client, and passes each result to a listener interface. Each
 * constructor stores exactly one of the three listener fields, so an instance serves only the
 * calls that report to that listener. Those pairings are: logup and login with OnLogupListener,
 * changePassword with OnChangePasswordListener, and retrievePassword with
 * OnRetrievePasswordListener. Every call is enqueued and returns at once, and the listener later
 * gets either the response body or a failure callback.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StAccount;
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;
import ir.ixveria.DrHeysamApp.model.struct.StUser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountModel {

    /**
     * Receives the results of both logup and login, and is null unless the OnLogupListener
     * constructor was used.
     */
    private OnLogupListener dataListener;
    private OnChangePasswordListener changePasswordListener;
    private OnRetrievePasswordListener retrievePasswordListener;


    public AccountModel(OnLogupListener dataListener) {
        this.dataListener = dataListener;
    }


    public AccountModel(OnChangePasswordListener changePasswordListener) {
        this.changePasswordListener = changePasswordListener;
    }

    public AccountModel(OnRetrievePasswordListener retrievePasswordListener) {
        this.retrievePasswordListener = retrievePasswordListener;
    }

    /**
     * Reads the name, family, email and password fields of stUser before the request is built, so
     * stUser must not be null.
     */
    public void logup(StUser stUser) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StAccount> call = api.logup(stUser.name, stUser.family, stUser.email, stUser.password);
        call.enqueue(new Callback<StAccount>() {
            @Override
            public void onResponse(Call<StAccount> call, Response<StAccount> response) {

                try {
                    // Retrofit gives a null body for a non-2xx status, so the listener may receive
                    // null here and must check for it. The catch only turns an exception thrown by
                    // the listener into onAccountFail.
                    dataListener.onAccountDataReceived(response.body());
                } catch (Exception e) {
                    dataListener.onAccountFail();
                }
            }

            @Override
            public void onFailure(Call<StAccount> call, Throwable t) {

                // Reached when no usable HTTP reply arrives, such as on a network error or a reply
                // that could not be converted.
                dataListener.onAccountFail();
            }
        });
    }

    /**
     * Reports to the same listener methods as logup, so a listener shared by both calls cannot
     * tell which request a callback belongs to.
     */
    public void login(String emailAddressLogin, String passwordLogin) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StAccount> call = api.login(emailAddressLogin, passwordLogin);
        call.enqueue(new Callback<StAccount>() {
            @Override
            public void onResponse(Call<StAccount> call, Response<StAccount> response) {
                try {
                    dataListener.onAccountDataReceived(response.body());
                } catch (Exception e) {
                    dataListener.onAccountFail();
                }

            }

            @Override
            public void onFailure(Call<StAccount> call, Throwable t) {

                dataListener.onAccountFail();

            }
        });
    }


    /**
     * The status object is passed on without being examined, so the listener decides from it
     * whether the change succeeded.
     */
    public void changePassword(String userNameLogin, String passwordLogin, String changePassword) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StResponseStatus> call = api.changePassword(userNameLogin, passwordLogin, changePassword);
        call.enqueue(new Callback<StResponseStatus>() {
            @Override
            public void onResponse(Call<StResponseStatus> call, Response<StResponseStatus> response) {
                try {

                    changePasswordListener.onChangePasswordStatus(response.body());
                } catch (Exception ignored) {

                    changePasswordListener.onChangePasswordDataFail();
                }

            }

            @Override
            public void onFailure(Call<StResponseStatus> call, Throwable t) {

                changePasswordListener.onChangePasswordDataFail();

            }
        });

    }

    public void retrievePassword(String emailAddressLogin) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StResponseStatus> call = api.retrievePassword(emailAddressLogin);
        call.enqueue(new Callback<StResponseStatus>() {
            @Override
            public void onResponse(Call<StResponseStatus> call, Response<StResponseStatus> response) {
                try {

                    retrievePasswordListener.onRetrievePasswordStatus(response.body());
                } catch (Exception ignored) {

                    retrievePasswordListener.onRetrievePasswordDataFail();
                }

            }

            @Override
            public void onFailure(Call<StResponseStatus> call, Throwable t) {

                retrievePasswordListener.onRetrievePasswordDataFail();

            }
        });

    }


    /**
     * onAccountFail covers both failed requests and exceptions thrown from onAccountDataReceived.
     */
    public interface OnLogupListener {

        void onAccountDataReceived(StAccount accountData);

        void onAccountFail();
    }

    public interface OnChangePasswordListener {

        void onChangePasswordStatus(StResponseStatus changePassword);

        void onChangePasswordDataFail();
    }


    public interface OnRetrievePasswordListener {

        void onRetrievePasswordStatus(StResponseStatus retrievePassword);

        void onRetrievePasswordDataFail();
    }
}
