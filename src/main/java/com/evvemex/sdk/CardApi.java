/*
 * Declares the Retrofit endpoints the SDK calls on its backend: card token and status, config,
 * transaction history, login and password reset, device registration, card claim and activation,
 * DIP data, PIN operations, account details and wallet references. Every call returns an RxJava
 * type, and all but deleteDevice wrap the body in Response, so callers can inspect the HTTP status
 * and error body before using it. Account-scoped calls identify the card through the cid, eaid and
 * p query parameters, which Retrofit leaves out of the URL when null.
 */
package com.evvemex.sdk;

import com.evvemex.sdk.model.AccountDetailsModel;
import com.evvemex.sdk.model.AccountSummaryModel;
import com.evvemex.sdk.model.ActivateRequestModel;
import com.evvemex.sdk.model.ClaimRequestModel;
import com.evvemex.sdk.model.ClaimResponseModel;
import com.evvemex.sdk.model.ConfigModel;
import com.evvemex.sdk.model.DeactivateRequestModel;
import com.evvemex.sdk.model.DeviceIdRequestModel;
import com.evvemex.sdk.model.DipRequestModelAu;
import com.evvemex.sdk.model.DipRequestModelUs;
import com.evvemex.sdk.model.DipResponseModel;
import com.evvemex.sdk.model.LoginRequestModel;
import com.evvemex.sdk.model.LoginResponseModel;
import com.evvemex.sdk.model.PinCheckResponseModel;
import com.evvemex.sdk.model.PinInitiateRequestModel;
import com.evvemex.sdk.model.PinInitiateResponseModel;
import com.evvemex.sdk.model.PinOperationRequestModel;
import com.evvemex.sdk.model.ResetPasswordRequestModel;
import com.evvemex.sdk.model.ResetPasswordResponseModel;
import com.evvemex.sdk.model.ResponseErrorModel;
import com.evvemex.sdk.model.TokenModel;
import com.evvemex.sdk.model.TransactionsResponseModel;
import com.evvemex.sdk.model.WalletReferencesResponseModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface CardApi {

    /**
     * The wallet value selects the wallet the token is issued for; AbstractWalletProvider sends
     * "google" or "samsung".
     */
    @GET("account/token")
    Single<Response<TokenModel>> getToken(@Query("wallet") String wallet, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    @GET("account/status")
    Single<Response<AccountSummaryModel>> getAccountStatus(@Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    /**
     * Takes no account parameters, unlike the account-scoped calls.
     */
    @GET("config")
    Single<Response<ConfigModel>> getConfig();

    /**
     * Paging uses offset and limit; how the Date values are written into the query depends on the
     * converters the Retrofit instance is built with.
     */
    @GET("transaction/history")
    Single<Response<TransactionsResponseModel>> getTransactionHistory(@Query("startDate") Date startDate, @Query("endDate") Date endDate, @Query("offset") int offset, @Query("limit") int limit, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    //user login by credentials
    @POST("login")
    Single<Response<LoginResponseModel>> login(@Body LoginRequestModel request);

    /**
     * The claim request travels only in the body, without the account query parameters.
     */
    @POST("account/claim")
    Single<Response<ClaimResponseModel>> claimCard(@Body ClaimRequestModel request);

    /**
     * Activate and deactivate return only a ResponseErrorModel body, so the outcome is read from
     * the Response itself.
     */
    @POST("account/activate")
    Single<Response<ResponseErrorModel>> activateCard(@Body ActivateRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    @POST("account/deactivate")
    Single<Response<ResponseErrorModel>> deactivateCard(@Body DeactivateRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    //user reset password
    @POST("account/reset")
    Single<Response<ResetPasswordResponseModel>> resetPassword(@Body ResetPasswordRequestModel request);

    //user device registration
    @POST("account/device")
    Single<Response<ResponseErrorModel>> registerDevice(@Body DeviceIdRequestModel request);

    //user device unregistration
    @DELETE("account/device")
    Completable deleteDevice();

    //request dip for processors other than "au"
    @POST("account/dip")
    Single<Response<DipResponseModel>> requestDipUs(@Body DipRequestModelUs request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    //request dip for the "au" processor with the application key and a one-time key
    @POST("account/dip")
    Single<Response<DipResponseModel>> requestDipAu(@Body DipRequestModelAu request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    //user check PIN
    @POST("account/pin/check")
    Single<Response<PinCheckResponseModel>> checkPin(@Body DeviceIdRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    /**
     * Initiate returns its own PinInitiateResponseModel, while validate and execute share the
     * PinOperationRequestModel body and return only a ResponseErrorModel.
     */
    @POST("account/pin/initiate")
    Single<Response<PinInitiateResponseModel>> initiatePin(@Body PinInitiateRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    @POST("account/pin/validate")
    Single<Response<ResponseErrorModel>> validatePin(@Body PinOperationRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    @POST("account/pin/execute")
    Single<Response<ResponseErrorModel>> executePin(@Body PinOperationRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    /**
     * Plastic activation reuses the ActivateRequestModel body of account/activate.
     */
    @POST("account/plastic/activate")
    Single<Response<ResponseErrorModel>> activatePlastic(@Body ActivateRequestModel request, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    /**
     * platform=android is fixed in the path, so only the account parameters vary; the result holds
     * the references that AbstractWalletProvider filters by wallet type.
     */
    @GET("account/tokens?platform=android")
    Single<Response<WalletReferencesResponseModel>> getWalletReferences(@Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

    //account details, optionally with client and free text
    @GET("account/details")
    Single<Response<AccountDetailsModel>> getAccountDetails(@Query("withClient") boolean withClient, @Query("withFreeText") boolean withFreeText, @Query("cid") String companyId, @Query("eaid") String externalAccountId, @Query("p") String processor);

}
