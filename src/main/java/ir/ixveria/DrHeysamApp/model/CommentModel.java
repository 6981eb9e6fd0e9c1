/*
 * Posts a user's comment and rating for a book, and reduces the server's reply to a success or
 * failure callback on OnCommentListener.
 */
package ir.ixveria.DrHeysamApp.model;

import ir.ixveria.DrHeysamApp.model.net.Api;
import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentModel {

    private OnCommentListener addCommentListener;


    public CommentModel(OnCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    public void addComment(String phoneNumber, int idBook, String description, double
            ratingBar) {

        Api api = ApiClient.getClient().create(Api.class);
        Call<StResponseStatus> call = api.addComment(phoneNumber, idBook, description, ratingBar);
        call.enqueue(new Callback<StResponseStatus>() {
            @Override
            public void onResponse(Call<StResponseStatus> call, Response<StResponseStatus> response) {

                try {
                    // The reply's error flag decides the outcome: true gives onCommentAddFailed
                    // and false gives onCommentAddSuccess. A null body from a non-2xx status
                    // throws a NullPointerException, which the catch turns into
                    // onCommentAddFailed.
                    if (response.body().error)
                        addCommentListener.onCommentAddFailed();
                    else
                        addCommentListener.onCommentAddSuccess();
                } catch (Exception e) {
                    addCommentListener.onCommentAddFailed();
                }
            }

            @Override
            public void onFailure(Call<StResponseStatus> call, Throwable t) {

                // Also covers network errors and replies that could not be converted.
                addCommentListener.onCommentAddFailed();

            }
        });

    }


    public interface OnCommentListener {

        void onCommentAddSuccess();

        void onCommentAddFailed();
    }

}
