/*
 * Asks the server whether a user has bought a book, and records a completed purchase there. The
 * check reports to the listener given at construction, while addPurchase takes its own listener on
 * each call. So one instance can record purchases without holding an OnPurchaseAddToServerListener
 * in a field.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StPurchaseBookStatus;
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseBookModel {

    private OnPurchaseBookListener purchaseBookListener;


    public PurchaseBookModel(OnPurchaseBookListener purchaseBookListener) {
        this.purchaseBookListener = purchaseBookListener;
    }


    public void checkPurchaseBook(String userSharedPreferenceEmail, int bookId) {

        Api api = ApiClient.getClient().create(Api.class);
        // The returned status object, or null on a non-2xx status, goes to onPurchaseBookStatus
        // for the listener to interpret.
        Call<StPurchaseBookStatus> call = api.checkPurchaseBook(userSharedPreferenceEmail, bookId);

        call.enqueue(new Callback<StPurchaseBookStatus>() {
            @Override
            public void onResponse(Call<StPurchaseBookStatus> call, Response<StPurchaseBookStatus> response) {

                try {

                    purchaseBookListener.onPurchaseBookStatus(response.body());
                } catch (Exception ignored) {

                    purchaseBookListener.onPurchaseBookFail();
                }
            }

            @Override
            public void onFailure(Call<StPurchaseBookStatus> call, Throwable t) {

                purchaseBookListener.onPurchaseBookFail();

            }
        });

    }


    /**
     * The listener is declared final so the anonymous callback below may capture it. transId and
     * price are sent as given.
     */
    public void addPurchase(String userSharedPreferenceEmail, int bookId, String transId, long price, final OnPurchaseAddToServerListener
            addToServerListener) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StResponseStatus> call = api.addPurchase(userSharedPreferenceEmail, bookId, transId, price);
        call.enqueue(new Callback<StResponseStatus>() {
            @Override
            public void onResponse(Call<StResponseStatus> call, Response<StResponseStatus> response) {

                try {

                    // Success is reported whenever any HTTP reply arrives, whatever its status
                    // code or body. The failed callback follows only a thrown listener exception
                    // or a failed request.
                    addToServerListener.onPurchaseAddToserverSuccess();

                } catch (Exception ignored) {

                    addToServerListener.onPurchaseAddToserverFailed();
                }

            }

            @Override
            public void onFailure(Call<StResponseStatus> call, Throwable t) {

                addToServerListener.onPurchaseAddToserverFailed();

            }
        });

    }


    public interface OnPurchaseAddToServerListener {

        void onPurchaseAddToserverSuccess();

        void onPurchaseAddToserverFailed();
    }


    public interface OnPurchaseBookListener {

        void onPurchaseBookStatus(StPurchaseBookStatus statusPurchaseBook);

        void onPurchaseBookFail();
    }


}
