/*
 * Reads a user's library of books from the server and adds a book to it, with each operation
 * reporting to its own listener interface. Each constructor sets only one listener. So
 * getUserLibrary needs an instance built with OnFragmentLibraryDataListener, and
 * addBookToServerToLibrary needs one built with OnAddBookToServerLibraryListener.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLibraryModel {

    private OnFragmentLibraryDataListener dataListener;
    private OnAddBookToServerLibraryListener onAddBookToServerLibraryListener;

    public FragmentLibraryModel(OnFragmentLibraryDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public FragmentLibraryModel(OnAddBookToServerLibraryListener onAddBookToServerLibraryListener) {
        this.onAddBookToServerLibraryListener = onAddBookToServerLibraryListener;
    }


    /**
     * Sends usernameLibrary unchanged. The returned list, or null on a non-2xx status, goes
     * straight to the listener.
     */
    public void getUserLibrary(String usernameLibrary) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<ArrayList<StBook>> call = api.getUserLibrary(usernameLibrary);
        call.enqueue(new Callback<ArrayList<StBook>>() {
            @Override
            public void onResponse(Call<ArrayList<StBook>> call, Response<ArrayList<StBook>> response) {
                try {
                    dataListener.onFragmentLibraryDataReceive(response.body());
                } catch (Exception e) {
                    dataListener.onFragmentLibraryFail();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<StBook>> call, Throwable t) {

                dataListener.onFragmentLibraryFail();

            }
        });

    }


    /**
     * Asks the server to add the book idBookAddLibrary to the library of the user identified by
     * the given email.
     */
    public void addBookToServerToLibrary(String userSharedPreferenceEmail, int idBookAddLibrary) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StResponseStatus> call = api.addToLibrary(userSharedPreferenceEmail, idBookAddLibrary);

        call.enqueue(new Callback<StResponseStatus>() {
            @Override
            public void onResponse(Call<StResponseStatus> call, Response<StResponseStatus> response) {

                try {
                    // The error flag decides the outcome: false gives
                    // onBookAddToServerLibrarySuccess, and true gives
                    // onBookAddToServerLibraryFailed. A null body throws here, and the catch also
                    // turns it into onBookAddToServerLibraryFailed.
                    if (response.body().error)
                        onAddBookToServerLibraryListener.onBookAddToServerLibraryFailed();
                    else
                        onAddBookToServerLibraryListener.onBookAddToServerLibrarySuccess();
                } catch (Exception e) {
                    onAddBookToServerLibraryListener.onBookAddToServerLibraryFailed();
                }

            }

            @Override
            public void onFailure(Call<StResponseStatus> call, Throwable t) {

                // Reached on network errors or replies that could not be converted.
                onAddBookToServerLibraryListener.onBookAddToServerLibraryFailed();

            }
        });

    }


    public interface OnFragmentLibraryDataListener {

        void onFragmentLibraryDataReceive(ArrayList<StBook> arrayBook);

        void onFragmentLibraryFail();
    }

    /**
     * Carries no data, so the listener learns only success or failure and none of the reply's
     * fields.
     */
    public interface OnAddBookToServerLibraryListener {

        void onBookAddToServerLibrarySuccess();

        void onBookAddToServerLibraryFailed();
    }
}
