/*
 * Backs a search screen with two requests, one for the most searched books and one for a free-text
 * search, and both deliver lists to one OnFragmentSearchDataListener. The two results have
 * separate receive methods but share onFragmentSearchFail, so a listener cannot tell from a
 * failure which request it belongs to.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StBook;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSearchModel {

    private OnFragmentSearchDataListener dataListener;


    public FragmentSearchModel(OnFragmentSearchDataListener dataListener) {
        this.dataListener = dataListener;
    }


    /**
     * Takes no arguments, so the server alone decides which books come back.
     */
    public void getBookMostSearched() {

        Api api = ApiClient.getClient().create(Api.class);
        Call<ArrayList<StBook>> bookCall = api.getBookMostSearched();
        bookCall.enqueue(new Callback<ArrayList<StBook>>() {
            @Override
            public void onResponse(Call<ArrayList<StBook>> call, Response<ArrayList<StBook>> response) {
                try {
                    dataListener.onBookMostSearchedDataReceive(response.body());
                } catch (Exception e) {
                    dataListener.onFragmentSearchFail();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<StBook>> call, Throwable t) {
                dataListener.onFragmentSearchFail();

            }
        });
    }


    public void searchBook(String searchText) {

        Api api = ApiClient.getClient().create(Api.class);
        // searchText is sent as given, with no trimming or empty check, so an empty string still
        // makes a request.
        Call<ArrayList<StBook>> bookCall = api.search(searchText);
        bookCall.enqueue(new Callback<ArrayList<StBook>>() {
            @Override
            public void onResponse(Call<ArrayList<StBook>> call, Response<ArrayList<StBook>> response) {

                try {
                    // A non-2xx status passes null to onSearchBookReceive. The catch only turns an
                    // exception from the listener into the fail callback.
                    dataListener.onSearchBookReceive(response.body());
                } catch (Exception e) {
                    dataListener.onFragmentSearchFail();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<StBook>> call, Throwable t) {

                dataListener.onFragmentSearchFail();

            }
        });

    }


    public interface OnFragmentSearchDataListener {

        void onBookMostSearchedDataReceive(ArrayList<StBook> arrayBook);

        void onFragmentSearchFail();


        //دریافت کتاب های جست و جو شده
        void onSearchBookReceive(ArrayList<StBook> booksSearch);
    }
}
