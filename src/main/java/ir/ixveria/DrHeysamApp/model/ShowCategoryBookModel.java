/*
 * Loads the books of one category from the server, either in a single request or page by page, and
 * delivers each StListCategoryBook reply to the same OnShowCategoryBookListener. Both methods
 * share the receive and fail callbacks, so a listener that uses both must keep track of which
 * request it made.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StListCategoryBook;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowCategoryBookModel {

    private OnShowCategoryBookListener bookListener;


    public ShowCategoryBookModel(OnShowCategoryBookListener bookListener) {
        this.bookListener = bookListener;
    }


    public void getBookByCategory(int idCategory) {

        Api api = ApiClient.getClient().create(Api.class);
        // A non-2xx status passes a null object to the listener rather than calling the fail
        // callback.
        Call<StListCategoryBook> call = api.getBookByCategory(idCategory);
        call.enqueue(new Callback<StListCategoryBook>() {
            @Override
            public void onResponse(Call<StListCategoryBook> call, Response<StListCategoryBook> response) {

                try {
                    bookListener.onShowCategoryBookDataReceive(response.body());
                } catch (Exception e) {
                    bookListener.onShowCategoryBookFail();
                }
            }

            @Override
            public void onFailure(Call<StListCategoryBook> call, Throwable t) {

                bookListener.onShowCategoryBookFail();

            }
        });

    }

    /**
     * idCategory and page are sent unchanged with no range check, so zero or negative pages are
     * requested too.
     */
    public void getBookByCategoryByPage(int idCategory, int page) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StListCategoryBook> call = api.getBookByCategoryByPage(idCategory, page);
        call.enqueue(new Callback<StListCategoryBook>() {
            @Override
            public void onResponse(Call<StListCategoryBook> call, Response<StListCategoryBook> response) {

                try {
                    bookListener.onShowCategoryBookDataReceive(response.body());
                } catch (Exception e) {
                    bookListener.onShowCategoryBookFail();
                }
            }

            @Override
            public void onFailure(Call<StListCategoryBook> call, Throwable t) {

                // As in getBookByCategory, network errors and replies that could not be converted
                // end up here.
                bookListener.onShowCategoryBookFail();

            }
        });
    }


    public interface OnShowCategoryBookListener {

        void onShowCategoryBookDataReceive(StListCategoryBook dataCategoryBook);

        void onShowCategoryBookFail();
    }


}
