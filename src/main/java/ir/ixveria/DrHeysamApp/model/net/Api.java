/*
 * Retrofit service interface for the remote endpoints: categories, books, audio, search, accounts,
 * purchases, library entries, comments and the visit and download counters. Each method returns a
 * Call for the caller to execute or enqueue; the base URL and converter come from the Retrofit
 * instance that builds it. GET methods send their arguments as URL query parameters, and the
 * FormUrlEncoded POST methods send them as form fields.
 */
package ir.ixveria.DrHeysamApp.model.net;

import ir.ixveria.DrHeysamApp.model.struct.StAccount;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StHomeData;
import ir.ixveria.DrHeysamApp.model.struct.StListCategoryBook;
import ir.ixveria.DrHeysamApp.model.struct.StParentCategory;
import ir.ixveria.DrHeysamApp.model.struct.StPurchaseBookStatus;
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;
import ir.ixveria.DrHeysamApp.model.struct.StVisitDownlaodBook;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {
    @GET("getCategories")
    Call<ArrayList<StParentCategory>> getCategories();

    /**
     * Paged form of getBookByCategory; both send the category as the id query parameter, and this
     * one adds page.
     */
    @GET("getBookByCategoryByPage")
    Call<StListCategoryBook> getBookByCategoryByPage(@Query("id") int categoryId, @Query("page") int pageIndex);

    @GET("getBookByCategory")
    Call<StListCategoryBook> getBookByCategory(@Query("id") int categoryId);

    @GET("getUserLibrary")
    Call<ArrayList<StBook>> getUserLibrary(@Query("email") String email);

    /**
     * Sends the parent id as id; getMoreBookByPage adds a page parameter to the same request.
     */
    @GET("getMoreBook")
    Call<ArrayList<StBook>> getMoreBook(@Query("id") int parentId);

    @GET("getMoreBookByPage")
    Call<ArrayList<StBook>> getMoreBookByPage(@Query("id") int parentId,@Query("page") int pageIndex);

    @GET("getBookMostSearched")
    Call<ArrayList<StBook>> getBookMostSearched();

    @GET("getBook")
    Call<StBook> getBook(@Query("id") int bookId);

    /**
     * Returns the same StBook type as getBook and differs only in its endpoint.
     */
    @GET("getAudio")
    Call<StBook> getAudio(@Query("id") int audioId);

    @GET("getDataHome")
    Call<StHomeData> getDataHome();

    @GET("search")
    Call<ArrayList<StBook>> search(@Query("keyword") String key);

    @GET("checkPurchase")
    Call<StPurchaseBookStatus> checkPurchaseBook(@Query("email") String email, @Query("bookId") int bookId);

    /**
     * The method name differs from its path: it calls forgetPassword with only the email.
     */
    @GET("forgetPassword")
    Call<StResponseStatus> retrievePassword(@Query("email") String email);

    /**
     * The visit and download counters each send the item id and a type value as query parameters.
     */
    @GET("updateBookVisit")
    Call<StVisitDownlaodBook> updateBookVisit(@Query("id") int bookId, @Query("type") int type);

    @GET("updateBookDownload")
    Call<StVisitDownlaodBook> updateBookDownload(@Query("id") int bookId, @Query("type") int type);

    /**
     * login and logup post their arguments as form fields and both return an StAccount.
     */
    @FormUrlEncoded
    @POST("login")
    Call<StAccount> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("logup")
    Call<StAccount> logup(@Field("name") String name, @Field("family") String family, @Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("changePassword")
    Call<StResponseStatus> changePassword(@Field("email") String email, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    @FormUrlEncoded
    @POST("addToLibrary")
    Call<StResponseStatus> addToLibrary(@Field("email") String email, @Field("id") int bookId);

    /**
     * Records a purchase with its token and a price sent as a long.
     */
    @FormUrlEncoded
    @POST("addPurchase")
    Call<StResponseStatus> addPurchase(@Field("email") String email, @Field("bookId") int bookId, @Field("purchaseToken") String purchaseToken, @Field("price") long price);

    /**
     * The comment goes out under the field name text, and the rating is sent as a double.
     */
    @FormUrlEncoded
    @POST("addComment")
    Call<StResponseStatus> addComment(@Field("email") String email, @Field("bookId") int bookId, @Field("text") String comment, @Field("rate") double rate);
}
