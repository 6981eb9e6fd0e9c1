/*
 * Fetches book data from the server and reports it through OnBookListener or OnMoreBookListener.
 * It can fetch a single book, a list of further books by id, or a page of books, and it also sends
 * visit and download counts whose replies reach no listener. Each listener constructor sets only
 * one of the two listener fields. So getBook needs an instance built with OnBookListener, the two
 * list methods need one built with OnMoreBookListener, and the no-argument constructor suits only
 * the two update calls.
 */
package ir.ixveria.DrHeysamApp.model;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StVisitDownlaodBook;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookModel {

    private static final String TAG = BookModel.class.getSimpleName();
    private OnBookListener bookListener;
    private OnMoreBookListener moreBookListener;
    /**
     * Computed once when the class loads, from the external storage root plus a fixed folder name
     * ending in a slash, so file names can be appended directly.
     */
    private static String saveUrl = Environment.getExternalStorageDirectory().getPath() + "/Al kamelah/";

    private Handler handler;


    public BookModel(OnBookListener bookListener) {
        this.bookListener = bookListener;
        // The no-argument Handler constructor binds to the Looper of the calling thread, so every
        // constructor must run on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    public BookModel(OnMoreBookListener moreBookListener) {
        this.moreBookListener = moreBookListener;
        handler = new Handler();
    }

    public BookModel() {
        handler = new Handler();
    }

    public void getBook(int IdBook) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StBook> call = api.getBook(IdBook);
        call.enqueue(new Callback<StBook>() {
            @Override
            public void onResponse(Call<StBook> call, Response<StBook> response) {
                // Unlike getMoreBook, this has no try block, so an exception from the listener is
                // not turned into the fail callback. A non-2xx status still arrives here with a
                // null body.
                bookListener.onBookDataReceiveSuccess(response.body());
            }

            @Override
            public void onFailure(Call<StBook> call, Throwable t) {
                bookListener.onBookBookDataReceiveFail();

            }
        });
    }

    //دریافت کتاب های جدید
    public void getMoreBook(int IdBook) {
        Api api = ApiClient.getClient().create(Api.class);
        Call<ArrayList<StBook>> callBook = api.getMoreBook(IdBook);
        callBook.enqueue(new Callback<ArrayList<StBook>>() {
            @Override
            public void onResponse(Call<ArrayList<StBook>> call, Response<ArrayList<StBook>> response) {

                try {
                    moreBookListener.onMoreBookDataReceive(response.body());
                } catch (Exception e) {
                    moreBookListener.onMoreBookFail();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<StBook>> call, Throwable t) {
                moreBookListener.onMoreBookFail();
            }
        });
    }

    /**
     * Uses the same callbacks as getMoreBook, with page and showCountBook sent unchanged, so the
     * listener cannot tell which call produced a list.
     */
    public void getMoreBookByPage(int page, int showCountBook) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<ArrayList<StBook>> call = api.getMoreBookByPage(page, showCountBook);
        call.enqueue(new Callback<ArrayList<StBook>>() {
            @Override
            public void onResponse(Call<ArrayList<StBook>> call, Response<ArrayList<StBook>> response) {
                moreBookListener.onMoreBookDataReceive(response.body());

            }

            @Override
            public void onFailure(Call<ArrayList<StBook>> call, Throwable t) {
                moreBookListener.onMoreBookFail();

            }
        });
    }

    /**
     * The reply is only logged with empty strings, so callers learn nothing of success or failure.
     */
    public void updateBookVisit(int id, int visitNumber) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StVisitDownlaodBook> call = api.updateBookVisit(id, visitNumber);
        call.enqueue(new Callback<StVisitDownlaodBook>() {
            @Override
            public void onResponse(Call<StVisitDownlaodBook> call, Response<StVisitDownlaodBook> response) {
                Log.i("", "");

            }

            @Override
            public void onFailure(Call<StVisitDownlaodBook> call, Throwable t) {
                Log.i("", "");

            }
        });
    }

    /**
     * Works like updateBookVisit but for downloads, and both callbacks are empty.
     */
    public void updateBookDownload(int id, int downloadNumbe) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StVisitDownlaodBook> call = api.updateBookDownload(id, downloadNumbe);
        call.enqueue(new Callback<StVisitDownlaodBook>() {
            @Override
            public void onResponse(Call<StVisitDownlaodBook> call, Response<StVisitDownlaodBook> response) {

            }

            @Override
            public void onFailure(Call<StVisitDownlaodBook> call, Throwable t) {

            }
        });

    }


    public interface OnBookListener {

        void onBookDataReceiveSuccess(StBook dataBook);

        void onBookBookDataReceiveFail();
    }


    public interface OnMoreBookListener {

        void onMoreBookDataReceive(ArrayList<StBook> arrayBook);

        void onMoreBookFail();
    }


}
