/*
 * Runs the app's network jobs in the background. Each incoming Intent names a job under
 * JOB_TYPE_KEY, and onHandleIntent dispatches it to one or more private methods. Most of these
 * first rebuild the shared static apolloClient: plain, with the stored bearer token, with an SQL
 * normalized cache, or with an HTTP disk cache. They then enqueue a GraphQL query or mutation, and
 * Apollo calls back on its own thread rather than the intent thread. Each callback turns the reply
 * into app model objects and broadcasts them in the app package under SEND_RESULT_ACTION, tagged
 * with an extra key that tells receivers which job answered. Product creation instead posts a
 * hand-built mutation string with an image through Retrofit.
 */
package com.ralrivia.app.fennorix.networking;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.Log;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.cache.http.HttpCachePolicy;
import com.apollographql.apollo.cache.http.ApolloHttpCache;
import com.apollographql.apollo.cache.http.DiskLruHttpCacheStore;
import com.apollographql.apollo.cache.normalized.CacheKey;
import com.apollographql.apollo.cache.normalized.CacheKeyResolver;
import com.apollographql.apollo.cache.normalized.NormalizedCacheFactory;
import com.apollographql.apollo.cache.normalized.sql.ApolloSqlHelper;
import com.apollographql.apollo.cache.normalized.sql.SqlNormalizedCache;
import com.apollographql.apollo.cache.normalized.sql.SqlNormalizedCacheFactory;
import com.apollographql.apollo.exception.ApolloException;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.models.CarModel;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.Contact;
import com.ralrivia.app.fennorix.models.Conversation;
import com.ralrivia.app.fennorix.models.Message;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.models.Review;
import com.ralrivia.app.fennorix.models.SearchParams;
import com.ralrivia.app.fennorix.models.Shop;
import com.ralrivia.app.fennorix.models.User;
import com.ralrivia.app.fennorix.models.Year;
import com.ralrivia.app.fennorix.networking.retrofit.ApiClient;
import com.ralrivia.app.fennorix.networking.retrofit.Example;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.Var;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

import fennorix.AddCommentMutation;
import fennorix.AddFavoriteMutation;
import fennorix.CreateConversationMutation;
import fennorix.CreateMessageMutation;
import fennorix.CreateNewUserMutation;
import fennorix.DeleteProductMutation;
import fennorix.GetAllAdsQuery;
import fennorix.GetAllCitiesQuery;
import fennorix.GetBrandsQuery;
import fennorix.GetConversationWithIdQuery;
import fennorix.GetCountriesQuery;
import fennorix.GetFavoriteProductsQuery;
import fennorix.GetPostsQuery;
import fennorix.GetProductInfoQuery;
import fennorix.GetProductRequestsQuery;
import fennorix.GetProductsFromBrandQuery;
import fennorix.GetProductsFromServiceQuery;
import fennorix.GetServicesQuery;
import fennorix.GetShopInfoQuery;
import fennorix.GetShopsLocationsQuery;
import fennorix.GetUserAdsQuery;
import fennorix.GetUserConversationsQuery;
import fennorix.GetWorkshopInfoQuery;
import fennorix.GetYearsQuery;
import fennorix.LoginMutation;
import fennorix.SearchProductsQuery;
import fennorix.SendMessageMutation;
import fennorix.UpdateProductMutation;
import fennorix.UpdateProfileMutation;
import fennorix.type.CommentInputType;
import fennorix.type.PaginationInputType;
import fennorix.type.ProductInputType;
import fennorix.type.UserInputType;

public class ApolloService extends IntentService {

    /**
     * Job-type values for the JOB_TYPE_KEY extra. Many of them also serve as extra keys in the
     * result broadcast, so a receiver of SEND_RESULT_ACTION can tell which job answered by which
     * key is present. For example, getCountries sends GET_COUNTRIES=true next to the list under
     * RESULT_KEY.
     */
    public static final String GET_SEARCH_CRITERIA = "GET SEARCH";
    public static final String GET_FILTER_CRITERIA = "GET filter criteria";
    public static final String UPDATE_PROFILE = "update profile";
    public static final String UPDATE_PRODUCT = "update product";
    public static final String SEARCH_PRODUCTS = "Search products";
    public static final String GET_COUNTRIES = "get countries";
    public static final String GET_PRODUCTS = "get products";
    public static final String ADD_TO_FAVORITE = "add to favorite";
    public static final String GET_SHOP_INFO = "get shop info";
    public static final String GET_WORKSHOP_INFO = "get workshop info";
    public static final String GET_REQUESTS = "get_requests";
    public static final String GET_MESSAGES = "get messages";
    /**
     * Action that getProductInfo and getProductsFromService listen for, through a
     * ReadyToReceiveReceiver, before they broadcast their result.
     */
    public static final String READY_TO_RECEIVE_ACTION = "com.samplecoder.READY_TO_RECEIVE_ACTION";
    /**
     * How long getProductInfo and getProductsFromService wait for READY_TO_RECEIVE_ACTION before
     * they send their result anyway: 10 seconds.
     */
    private static final long READY_TIMEOUT = 10 * 1000;
    public static final String PREPARING_ACTION = "com.samplecoder.PREPARE_ACTION";
    private static final long FIFTEEN_MINUTES = 60 * 1000 * 15;
    /**
     * Shared by every job method and reassigned by each setup call just before its query is built.
     * Each ApolloCall is created from the client that was current at that moment, so the enqueued
     * call keeps its own configuration even after a later job replaces the field.
     */
    private static ApolloClient apolloClient = null;
    /**
     * Only flips its own flag. Each waiting call registers a new one and unregisters it when done,
     * so waits that overlap (getProductInfo, getProductsFromService) neither share nor reset a flag.
     */
    private static class ReadyToReceiveReceiver extends BroadcastReceiver {
        /**
         * Volatile because onReceive sets it on the main thread while await reads it on the Apollo
         * callback thread. Without volatile, the loop might never see the change before the
         * deadline.
         */
        private volatile boolean readyToReceive = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Never reset to false, so one receiver can end only one wait. That is why every
            // waiting call builds a fresh receiver.
            readyToReceive = true;
        }

        /**
         * Polls every 30 ms on the calling thread until a READY_TO_RECEIVE_ACTION has come or
         * READY_TIMEOUT has passed.
         */
        void await() {
            // Example: a call at time t gets the deadline t + 10000 ms, so the loop sleeps at most
            // about 334 times of 30 ms before giving up.
            long deadline = System.currentTimeMillis() + READY_TIMEOUT;
            // wait until the receiver side announces it is ready
            while (!readyToReceive && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt does not end the wait. The loop keeps polling until the flag is
                    // set or the deadline passes.
                    e.printStackTrace();
                }
            }
            // Logged the same way whether the ready broadcast came or the timeout ran out.
            Log.d("ApolloService", "received boolean");
        }
    }

    /**
     * The name only labels the worker thread of the IntentService.
     */
    public ApolloService(String name) {
        super(name);
    }

    /**
     * The system creates services through a public no-argument constructor, so this is the one
     * used when the service is started by an Intent.
     */
    public ApolloService() {
        super("com.example.sampledev.fennorix.networking.ApolloService");
    }

    public static final String CREATE_NEW_USER = "create new user";
    public static final String GET_PRODUCT_INFO = "get_product_info";
    /**
     * Extra that onHandleIntent reads to pick a job. Its value must equal one of the job constants
     * exactly, because the switch compares strings with equals.
     */
    public static final String JOB_TYPE_KEY = "job type key";
    public static final String GET_SERVICES = "get services";
    public static final String REFRESH_SERVICES = "refresh services";
    public static final String GET_BRANDS = "get brands";
    public static final String LOGIN_TASK = "LOGIN TASK";
    /**
     * Carries the payload of most result broadcasts: a model object, a list cast to Serializable,
     * a message string or a boolean, depending on the job.
     */
    public static final String RESULT_KEY = "result_key";
    public static final String SEND_MESSAGE = "send message";
    public static final String GET_POSTS = "get posts";
    /**
     * Every result is broadcast with this action and setPackage(getPackageName()), which limits
     * delivery to components of this app.
     */
    public static final String SEND_RESULT_ACTION = "com.samplecoder.SEND_RESULT_ACTION";
    public static final String EMAIL_ID = "email_id";
    public static final String GET_MESSAGES_WITH = "get messages with";
    public static final String CREATE_MESSAGE = "create_message";

    public static final String PASSWORD_ID = "password_id";
    public static final String READY_TO_RECEIVE_KEY = "ready_to_receive_key";
    public static final String GET_YEARS = "get years";
    public static final String GET_ALL_CITIES = "get_all_cities";
    public static final String DELETE_PRODUCT = "delete product";
    public static final String GET_ALL_PRODUCTS = "get all products";
    /**
     * Input: an int page number, read with a default of 1. Output: the same number echoed with the
     * page's products so the receiver can place them.
     */
    public static final String PAGE_ID = "page id";
    public static final String GET_ALL_SHOPS = "get all shops";
    /**
     * The id keys below work in both directions: the caller puts an id under a key, and the result
     * broadcast repeats that id under the same key so the receiver can match the answer to its
     * request.
     */
    public static final String SERVICE_ID = "service id";
    public static final String APOLLO_SETUP = "new apollo";
    public static final String USER_ID = "user id";
    public static final String ADD_COMMENT = "add comment";
    public static final String BRAND_ID = "brand id";
    public static final String CREATE_PRODUCT = "create product";
    public static final String FAVORITE_USER_ID = "FAVO USER ID";
    public static final String PRODUCT_ID = "product_id";
    public static final String WORKSHOP_ID = "workshop id";
    public static final String SHOP_ID = "SHOP ID";
    public static final String COMMENT_ID = "comment id";
    public static final String MESSAGE_ID = "message id";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONTACT_ID = "contact_id";

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent and its JOB_TYPE_KEY extra must be present. Switching on a null string throws
        // a NullPointerException before any job runs.
        String jobType = intent.getStringExtra(JOB_TYPE_KEY);
        // Declared once because all switch cases share one scope. Both ADD_TO_FAVORITE and
        // ADD_COMMENT assign it.
        long productId;
        switch (jobType) {
            case APOLLO_SETUP:
                setupApolloClient();
                break;
            // Starts six independent requests. Each one is enqueued at once, so their broadcasts
            // can arrive in any order, and each is tagged with its own marker key. Every helper
            // sets apolloClient and builds its call on this same thread before the next helper
            // runs, so one helper's client swap cannot change a call already made.
            case GET_SERVICES:
                getAllServices(false);
                getCountries();
                getBrands();
                getAllCities();
                getAllYears();
                getShopLocations();
                break;
            case REFRESH_SERVICES:
                // True makes getAllServices clear the normalized cache before querying, so the
                // list is fetched fresh rather than read from stored records.
                getAllServices(true);
                break;
            case GET_SEARCH_CRITERIA:
                getAllServices(false);
                getCountries();
                getBrands();
                getAllYears();
                break;
            case GET_FILTER_CRITERIA:
                getAllServices(false);
                getCountries();
                getBrands();
                break;
            case GET_BRANDS:
                getBrands();
                break;
            case GET_PRODUCTS:
                // Picks the product source by the first key present, in this fixed order:
                // SERVICE_ID, FAVORITE_USER_ID, BRAND_ID, SEARCH_PRODUCTS, USER_ID. An intent that
                // carries both BRAND_ID and USER_ID loads brand products only, and one with none
                // of these keys does nothing. getExtras() must not be null here.
                if (intent.getExtras().containsKey(SERVICE_ID)) {
                    // getLongExtra returns -1 if the value was stored with another type.
                    // getProductsFromService passes that -1 on as the service id.
                    Long serviceId = intent.getLongExtra(SERVICE_ID, -1);
                    getProductsFromService(serviceId);
                } else if (intent.getExtras().containsKey(FAVORITE_USER_ID)) {
                    long userId = intent.getLongExtra(FAVORITE_USER_ID, -1);
                    getProductsFromFavorite(userId);
                } else if (intent.getExtras().containsKey(BRAND_ID)) {
                    long brandId = intent.getLongExtra(BRAND_ID, -1);
                    getProductsFromBrand(brandId);
                } else if (intent.getExtras().containsKey(SEARCH_PRODUCTS)) {
                    SearchParams searchParams = (SearchParams) intent.getSerializableExtra(SEARCH_PRODUCTS);
                    searchProducts(searchParams);
                } else if (intent.getExtras().containsKey(USER_ID)) {
                    // The value under USER_ID is not read. The owner's id comes from
                    // UserPreferences inside getUserProducts.
                    getUserProducts();
                }
                break;
            case GET_ALL_PRODUCTS:
                getAllProducts(intent.getIntExtra(PAGE_ID, 1));
                break;
            case GET_ALL_SHOPS:
                getShopLocations();
                break;
            case GET_PRODUCT_INFO:
                getProductInfo((Product) intent.getSerializableExtra(PRODUCT_ID));
                break;
            case GET_COUNTRIES:
                getCountries();
                break;
            case GET_YEARS:
                getAllYears();
                break;
            case GET_ALL_CITIES:
                getAllCities();
                break;
            case GET_POSTS:
                getPosts();
                break;
            case ADD_TO_FAVORITE:
                // ADD_TO_FAVORITE, GET_SHOP_INFO and GET_WORKSHOP_INFO expect their id as a String
                // extra and parse it. A missing or non-numeric value throws NumberFormatException.
                // ADD_COMMENT, DELETE_PRODUCT and the message jobs read long extras instead.
                productId = Long.parseLong(intent.getStringExtra(PRODUCT_ID));
                addToFavorites(productId);
                break;
            case GET_SHOP_INFO:
                long shopId = Long.parseLong(intent.getStringExtra(SHOP_ID));
                getShopInfo(shopId);
                break;
            case GET_WORKSHOP_INFO:
                long workshopId = Long.parseLong(intent.getStringExtra(WORKSHOP_ID));
                getWorkshopInfo(workshopId);
                break;
            case ADD_COMMENT:
                // A missing PRODUCT_ID gives -1, which addComment passes to the server unchanged.
                productId = intent.getLongExtra(PRODUCT_ID, -1);
                String commentBody = intent.getStringExtra(COMMENT_ID);
                addComment(commentBody, productId);
                break;
            case SEND_MESSAGE:
                // SEND_MESSAGE is both the job type and the extra key that carries the Contact
                // form data.
                Contact contact = (Contact) intent.getSerializableExtra(SEND_MESSAGE);
                sendMessage(contact);
                break;
            case CREATE_PRODUCT:
                createProduct((Product) intent.getSerializableExtra(PRODUCT_ID));
                break;
            case LOGIN_TASK:
                login(intent.getStringExtra(EMAIL_ID), intent.getStringExtra(PASSWORD_ID));
                break;
            case CREATE_NEW_USER:
                createNewUser((User) intent.getSerializableExtra(USER_ID));
                break;
            case UPDATE_PROFILE:
                updateProfile((User) intent.getSerializableExtra(USER_ID));
                break;
            case GET_REQUESTS:
                getProductRequests();
                break;
            case UPDATE_PRODUCT:
                updateProduct((Product) intent.getSerializableExtra(PRODUCT_ID));
                break;
            case GET_MESSAGES:
                getMessages();
                break;
            case GET_MESSAGES_WITH:
                // The other user's id travels under USER_ID. -1 means it is missing, and
                // getMessagesWith then returns without a request.
                getMessagesWith(intent.getLongExtra(USER_ID, -1));
                break;
            case CREATE_MESSAGE:
                // A conversation id of -1 tells createMessage that no conversation exists yet, so
                // it creates one first. A receiver id of -1 cancels the job.
                createMessage(intent.getLongExtra(CONVERSATION_ID, -1), intent.getLongExtra(USER_ID, -1),
                        intent.getStringExtra(MESSAGE_ID));
                break;
            case DELETE_PRODUCT:
                deleteProduct(intent.getLongExtra(PRODUCT_ID, -1));
                break;
            // Unknown job types are ignored without a broadcast.
            default:
                break;
        }
    }

    /**
     * -1 is the default from getLongExtra, so a missing id sends no request.
     */
    private void deleteProduct(long product_id) {
        if (product_id == -1) return;
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        apolloClient.mutate(DeleteProductMutation.builder().productId(product_id).build())
                .enqueue(new ApolloCall.Callback<DeleteProductMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<DeleteProductMutation.Data> response) {
                        String message = response.data().Products().Delete().message();
                        // Success requires the exact text "successfully". Any other message, or a
                        // null one, is broadcast as false under DELETE_PRODUCT.
                        boolean success = message != null && message.equals("successfully");
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(DELETE_PRODUCT, success));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void createMessage(long conversation_id, long receiver_id, String message) {
        // The token client is set before the branch so that createConversation, which does no
        // setup of its own, sends its mutation with the Authorization header.
        if (receiver_id == -1) return;
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        if (conversation_id == -1) {
            createConversation(receiver_id, message);
            return; //createConversation calls this method again once the conversation exists
        }
        apolloClient.mutate(CreateMessageMutation.builder().conv_id(conversation_id).message(message).build())
                .enqueue(new ApolloCall.Callback<CreateMessageMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<CreateMessageMutation.Data> response) {
                        // Only a reply whose message contains "processed" produces a broadcast,
                        // with CREATE_MESSAGE=true. Other replies send nothing.
                        if (response.data().Users().CreateMessage().message().contains("processed"))
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(CREATE_MESSAGE, true));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    /**
     * Relies on apolloClient having just been set to the token client by createMessage, which is
     * its only caller.
     */
    private void createConversation(long receiver_id, String message) {
        apolloClient.mutate(CreateConversationMutation.builder().receiver_id(receiver_id).build())
                .enqueue(new ApolloCall.Callback<CreateConversationMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<CreateConversationMutation.Data> response) {
                        long conversation_id;
                        CreateConversationMutation.Response conv_response = response.
                                data().Users().CreateConversation().response();
                        if (conv_response != null) {
                            // The new conversation's id comes back as a string and is parsed to a
                            // long. createMessage then sets up the client again and sends the
                            // first message. A null response sends neither the message nor a
                            // broadcast.
                            conversation_id = Long.valueOf(conv_response.id());
                            createMessage(conversation_id, receiver_id, message);
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    /**
     * Builds at most one Conversation per other user for the signed-in user's inbox, preferring an
     * entry that has a message preview.
     */
    private void getMessages() {
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        apolloClient.query(GetUserConversationsQuery.builder().build())
                .enqueue(new ApolloCall.Callback<GetUserConversationsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetUserConversationsQuery.Data> response) {
                        List<GetUserConversationsQuery.Response> data = response.data().Users().GetMessages().response();
                        List<Conversation> result = new ArrayList<>();
                        // A null or empty list sends no broadcast, so receivers get nothing rather
                        // than an empty list.
                        if (data != null && data.size() > 0) {
                            for (GetUserConversationsQuery.Response conversation : data) {
                                boolean exists = false;
                                boolean withMessages = false;
                                Conversation oldConv = null;
                                // Linear search for an entry already made for this person: the
                                // earlier entry's other id matches this record's receiver or
                                // sender.
                                for (Conversation conv : result) {
                                    if (conv.getOtherId() == conversation.receiver_id()
                                            || conv.getOtherId() == conversation.sender_id()) {
                                        exists = true;
                                        oldConv = conv;
                                        if (conv.getPreview() != null) withMessages = true;
                                        break;
                                    }
                                }
                                // Once an entry for a person has a preview, all later records for
                                // that person are skipped.
                                if (exists && withMessages) continue;
                                Conversation conv = new Conversation(
                                        Long.parseLong(conversation.id()),
                                        conversation.sender_id(),
                                        conversation.receiver_id());
                                // Decides who the other party is. If the receiver is not the
                                // signed-in user, the other is the receiver; otherwise it is the
                                // sender. The stored id must parse as a long.
                                if (conv.getReceiverId() != Long.parseLong(UserPreferences.getId(ApolloService.this))) {
                                    conv.setOtherId(conversation.receiver_id());
                                    conv.setUsername(conversation.receiver().first_name()
                                            + " " + conversation.receiver().last_name());
                                    if (conversation.receiver().Photo().size() > 0)
                                        conv.setPhoto(conversation.receiver().Photo().get(0).path());
                                } else {
                                    conv.setOtherId(conversation.sender_id());
                                    conv.setUsername(conversation.sender().first_name()
                                            + " " + conversation.sender().last_name());
                                    if (conversation.sender().Photo().size() > 0)
                                        conv.setPhoto(conversation.sender().Photo().get(0).path());
                                }
                                // The preview is the last message in the list the server returned.
                                if (conversation.messages() != null && conversation.messages().size() > 0) {
                                    conv.setPreview(conversation.messages()
                                            .get(conversation.messages().size() - 1).message());
                                }
                                // An entry without a preview is replaced by one with a preview; a
                                // later record without one is dropped. Example: three records A
                                // (no messages), B and C (with messages) for the same person give
                                // [A], then [B], then C is skipped. A replaced entry moves to the
                                // end of the list.
                                if (oldConv != null) {
                                    if (conv.getPreview() != null) {
                                        result.remove(oldConv);
                                        result.add(conv);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    result.add(conv);
                                }

                            }
                            // Marked with CONVERSATION_ID=true, which tells receivers this is the
                            // inbox list rather than one conversation's messages.
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(RESULT_KEY, (Serializable) result)
                                    .putExtra(CONVERSATION_ID, true));
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getMessagesWith(long other_id) {
        if (other_id == -1) return;
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        apolloClient.query(GetConversationWithIdQuery.builder().with(other_id).build())
                .enqueue(new ApolloCall.Callback<GetConversationWithIdQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetConversationWithIdQuery.Data> response) {
                        List<GetConversationWithIdQuery.Response> data = response.data().Users().GetMessages().response();
                        List<Message> result = new ArrayList<>();
                        long firstConvId = -1;
                        if (data != null && data.size() > 0) {
                            // Walks conversations from last to first, but keeps each
                            // conversation's messages in server order. Example: conversations [c1,
                            // c2] give c2's messages, then c1's.
                            for (int j = data.size() - 1; j >= 0; j--) {
                                GetConversationWithIdQuery.Response conv = data.get(j);
                                for (GetConversationWithIdQuery.Message message : conv.messages()) {
                                    Message msg = new Message(Long.parseLong(message.id()));
                                    msg.setConversationId(Long.parseLong(conv.id()));
                                    msg.setMessage(message.message());
                                    msg.setUser_id(message.user_id());
                                    msg.setUsername(message.user().first_name() + " "
                                            + message.user().last_name());
                                    result.add(msg);
                                }
                                if (firstConvId==-1) {
                                    firstConvId = Long.parseLong(conv.id());
                                }
                            }
                            // Echoes other_id under USER_ID so the receiver can tell which chat
                            // the messages belong to.
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(RESULT_KEY, (Serializable) result)
                                    .putExtra(USER_ID, other_id));
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    /**
     * An id of -1, a null or empty price or a null English name leaves that field unset, but name
     * is always sent. A price that is not a number makes Double.valueOf throw before any request
     * is made.
     */
    private void updateProduct(Product product) {
        ProductInputType.Builder builder = ProductInputType.builder();
        // Name is set unconditionally, so a null name in the Product goes into the input as null.
        builder = builder.name(product.getName());
        if (product.getServiceId() != -1) builder = builder.service_id(product.getServiceId());
        if (product.getBrandId() != -1) builder = builder.brand_id(product.getBrandId());
        if (product.getCountryId() != -1) builder = builder.country_id(product.getCountryId());
        if (product.getCarModelId() != -1) builder = builder.car_model_id(product.getCarModelId());
        if (product.getYearId() != -1) builder = builder.year_id(product.getYearId());
        if (product.getPrice() != null && !product.getPrice().equals(""))
            builder = builder.price(Double.valueOf(product.getPrice()));
        UpdateProductMutation.Builder updateBuilder = UpdateProductMutation.builder().product(builder.build());
        if (product.getNameEn() != null) updateBuilder.name_en(product.getNameEn());
        // The product id is stored as a string and must parse as a long, or the call throws before
        // the client is set up.
        updateBuilder.id(Long.valueOf(product.getId()));
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        apolloClient.mutate(updateBuilder.build())
                .enqueue(new ApolloCall.Callback<UpdateProductMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<UpdateProductMutation.Data> response) {
                        // Success means the server returned an Update object; its contents are not
                        // checked.
                        boolean success = response.data().Products().Update() != null;
                        // The product is sent back with the flag so the receiver has the values it
                        // asked to save, whether the update succeeded or failed.
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, product)
                                .putExtra(UPDATE_PRODUCT, success));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, product)
                                .putExtra(UPDATE_PRODUCT, false));
                    }
                });
    }

    private void getProductRequests() {
        setupApolloClient();
        apolloClient.query(GetProductRequestsQuery.builder().build())
                .enqueue(new ApolloCall.Callback<GetProductRequestsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetProductRequestsQuery.Data> response) {
                        // Takes only the first service in the reply and reads its products. The
                        // reply must contain at least one service.
                        List<GetProductRequestsQuery.Product> dataList = response.data().Services().Get().response().get(0).products();
                        List<Product> productList = new ArrayList<>();
                        // Reverse loop: the last product the server sent becomes the first in the
                        // list.
                        for (int i = dataList.size() - 1; i >= 0; i--) {
                            GetProductRequestsQuery.Product productResponse = dataList.get(i);
                            Product product = new Product(productResponse.id(), productResponse.name());
                            product.setServiceId(productResponse.service_id());
                            product.setUserId(productResponse.user_id());
                            product.setPhone(productResponse.phone());
                            product.setPrice(String.valueOf(productResponse.price()));
                            product.setLatitude(productResponse.latitude());
                            product.setLongitude(productResponse.longitude());
                            // Like every list mapping below, this needs at least one brand, one
                            // car model under it, one country and one year per product. An empty
                            // one throws IndexOutOfBoundsException on the callback thread. Only
                            // photos are optional.
                            product.setBrandName(productResponse.brands().get(0).name());
                            product.setCarModelName(productResponse.brands().get(0).CarModels().get(0).name());
                            product.setCountry(productResponse.country().get(0).name());
                            product.setCurrency(productResponse.country().get(0).currency());
                            product.setYear(productResponse.year().get(0).year());
                            if (productResponse.photos() != null && productResponse.photos().size() != 0)
                                product.setImagePath(productResponse.photos().get(0).path());
                            productList.add(product);
                        }
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) productList)
                                .putExtra(GET_REQUESTS, true));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });

    }

    /**
     * Sends only the fields that are set: a city other than -1, and strings that are not null.
     * When none is set, no request is made and no broadcast follows. A new password goes with the
     * old one, which the server checks before it takes the change.
     */
    private void updateProfile(User user) {
        boolean editFlag = false;
        UserInputType.Builder builder = UserInputType.builder();
        if (user.getCity() != -1) {
            builder = builder.city_id(user.getCity());
            editFlag = true;
        }
        if (user.getPhone() != null) {
            builder = builder.phone(user.getPhone());
            editFlag = true;
        }
        if (user.getPhysicalAddress() != null) {
            builder = builder.address(user.getPhysicalAddress());
            editFlag = true;
        }
        if (user.getAbout() != null) {
            builder = builder.about(user.getAbout());
            editFlag = true;
        }
        if (user.getPassword() != null) {
            builder = builder.password(user.getPassword());
            editFlag = true;
        }
        if (editFlag) {
            setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
            // The old password is sent on every profile update, null or not, next to the changed
            // fields.
            apolloClient.mutate(UpdateProfileMutation.builder().user(builder.build())
                    .old_password(user.getOldPassword()).build())
                    .enqueue(new ApolloCall.Callback<UpdateProfileMutation.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<UpdateProfileMutation.Data> response) {
                            // RESULT_KEY carries the server message, which may be null.
                            // UPDATE_PROFILE is true when the server took the change and sent the
                            // updated user back.
                            String message = response.data().Users().Update().message();
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(RESULT_KEY, message)
                                    .putExtra(UPDATE_PROFILE, response.data().Users().Update().response() != null));
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // On a failed request there is no RESULT_KEY, only
                            // UPDATE_PROFILE=false.
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(UPDATE_PROFILE, false));
                        }
                    });
        }
    }

    private void addComment(String commentBody, long productId) {
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        // The author id is the stored user id parsed as a long, so this needs a signed-in user.
        CommentInputType input = CommentInputType.builder().body(commentBody).user_id(
                Long.valueOf(UserPreferences.getId(this))).build();
        apolloClient.mutate(AddCommentMutation.builder().comment(input).product_id(productId).build())
                .enqueue(new ApolloCall.Callback<AddCommentMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<AddCommentMutation.Data> response) {
                        String message = response.data().Products().AddComment().message();
                        // RESULT_KEY carries the server message. ADD_COMMENT carries the id of the
                        // new comment from the response object.
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, message)
                                .putExtra(ADD_COMMENT, response.data().Products().AddComment().response().id()));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void createProduct(Product product) {
        // Numbers are spliced in as they are, and every string field is escaped and put in quotes.
        // The English name and description go as separate arguments next to the product object.
        // The selection asks for status, message, errors and the new id, though only the message
        // is read below.
        String query = "mutation createProduct {" +
                "  Products {" +
                "    Create(product:{" +
                "    country_id: " + product.getCountryId() + "," +
                "    user_id: " + UserPreferences.getId(this) + "," +
                "    service_id: " + product.getServiceId() + "," +
                "    brand_id: " + product.getBrandId() + "," +
                "    name: \"" + escapeGraphQlString(product.getName()) + "\"," +
                "    year_id: " + product.getYearId() + "," +
                "    car_model_id: " + product.getCarModelId() + "," +
                "    description: \"" + escapeGraphQlString(product.getDescription()) + "\"," +
                "    price: " + product.getPrice() + "," +
                "    phone: \"" + escapeGraphQlString(product.getPhone()) + "\"," +
                "    latitude: \"" + escapeGraphQlString(product.getLatitude()) + "\"," +
                "    longitude: \"" + escapeGraphQlString(product.getLongitude()) + "\"" +
                "  }, name_en:\"" + escapeGraphQlString(product.getNameEn()) + "\", description_en:\""
                + escapeGraphQlString(product.getDescEn()) + "\") {" +
                "      status" +
                "      message" +
                "      errors" +
                "      response{" +
                "        id" +
                "              }" +
                "    }" +
                "  }" +
                "}";

        // The mutation text becomes one request part and the image file at getImagePath another.
        // BuilderAuth attaches the stored token.
        RequestBody operationsString = ApiClient.requestBodyString(query);
        Call<Example> createProductCall = ApiClient.BuilderAuth(UserPreferences.getTokenKey(this))
                .createProduct(operationsString, ApiClient.multipartImage("image", product.getImagePath()));
        createProductCall.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, retrofit2.Response<Example> response) {
                // A reply with an unsuccessful HTTP status sends no broadcast. A successful one
                // without a body sends the text "null".
                if (response.isSuccessful()) {
                    String message = "null";
                    if (response.body() != null) {
                        message = response.body().getData().getProducts().getCreate().getMessage();
                    }
                    sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                            .putExtra(RESULT_KEY, message)
                            .putExtra(CREATE_PRODUCT, true));
                    Log.v("RetroApollo", message);
                }
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                // An exception without a message gives the text "null", as a reply without a body.
                String message = String.valueOf(t.getMessage());
                Log.v("RetroApollo", message);
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, message)
                        .putExtra(CREATE_PRODUCT, true));
            }
        });
    }

    // Escapes a value so it can be placed inside a quoted GraphQL string literal
    private static String escapeGraphQlString(Object value) {
        // String.valueOf turns a null field into the four letters null, which then go to the
        // server as that text.
        String text = String.valueOf(value);
        // Backslashes are doubled first. If quotes were escaped first, their added backslashes
        // would be doubled too. Example: say "hi" becomes say \"hi\", and C:\x becomes C:\\x.
        return text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void getShopInfo(long shopId) {
        setupApolloClient();
        apolloClient.query(GetShopInfoQuery.builder().shop_id(shopId).build())
                .enqueue(new ApolloCall.Callback<GetShopInfoQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetShopInfoQuery.Data> response) {
                        List<GetShopInfoQuery.Response> responses = response.data().Shops().Get().response();
                        // A null response list sends nothing. Only the first record is used, and
                        // its user supplies the name, contact data and products.
                        if (responses != null) {
                            // The third argument is 0 here, and 1 in getWorkshopInfo and for the
                            // workshop list in getShopLocations.
                            Shop shop = new Shop(String.valueOf(shopId), responses.get(0).user().first_name()
                                    + " " + responses.get(0).user().last_name(), 0);
                            if (responses.get(0).photos().size() > 0)
                                shop.setImagePath(responses.get(0).photos().get(0).path());
                            shop.setLatitude(responses.get(0).user().latitude());
                            shop.setLongitude(responses.get(0).user().longitude());
                            shop.setAddress(responses.get(0).user().address());
                            shop.setPhone(responses.get(0).user().phone());
                            shop.setAbout(responses.get(0).user().about());
                            shop.setEmail(responses.get(0).user().email());
                            if (responses.get(0).user().Photo().size() > 0)
                                shop.setUserImagePath(responses.get(0).user().Photo().get(0).path());
                            List<GetShopInfoQuery.Product> productResponses = responses.get(0).user().Products();
                            List<Product> productList = new ArrayList<>();
                            // A null product list gives the shop an empty list rather than none.
                            if (productResponses != null) {
                                for (GetShopInfoQuery.Product productResponse : productResponses) {
                                    Product product = new Product(productResponse.id(), productResponse.name());
                                    product.setServiceId(productResponse.service_id());
                                    product.setUserId(productResponse.user_id());
                                    product.setPhone(productResponse.phone());
                                    product.setPrice(String.valueOf(productResponse.price()));
                                    product.setLatitude(productResponse.latitude());
                                    product.setLongitude(productResponse.longitude());
                                    product.setBrandName(productResponse.brands().get(0).name());
                                    product.setCarModelName(productResponse.brands().get(0).CarModels().get(0).name());
                                    product.setCountry(productResponse.country().get(0).name());
                                    product.setCurrency(productResponse.country().get(0).currency());
                                    product.setYear(productResponse.year().get(0).year());
                                    if (productResponse.photos() != null && productResponse.photos().size() != 0) {
                                        product.setImagePath(productResponse.photos().get(0).path());
                                    }
                                    productList.add(product);
                                }
                            }
                            shop.setProducts(productList);
                            // Echoes shopId under SHOP_ID so the receiver can match the reply to
                            // the shop it asked for.
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(RESULT_KEY, shop)
                                    .putExtra(SHOP_ID, shopId)
                            );
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getWorkshopInfo(long workshopId) {
        setupApolloClient();
        apolloClient.query(GetWorkshopInfoQuery.builder().workshop_id(workshopId).build())
                .enqueue(new ApolloCall.Callback<GetWorkshopInfoQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetWorkshopInfoQuery.Data> response) {
                        List<GetWorkshopInfoQuery.Response> responses = response.data().Workshops().Get().response();
                        if (responses != null) {
                            Shop shop = new Shop(String.valueOf(workshopId), responses.get(0).user().first_name()
                                    + " " + responses.get(0).user().last_name(), 1);
                            // Unlike getShopInfo, this reads the first photo without a size check,
                            // so the workshop must have one.
                            shop.setImagePath(responses.get(0).photos().get(0).path());
                            shop.setLatitude(responses.get(0).user().latitude());
                            shop.setLongitude(responses.get(0).user().longitude());
                            shop.setAddress(responses.get(0).user().address());
                            shop.setPhone(responses.get(0).user().phone());
                            shop.setAbout(responses.get(0).user().about());
                            shop.setEmail(responses.get(0).user().email());
                            if (responses.get(0).user().Photo().size() > 0)
                                shop.setUserImagePath(responses.get(0).user().Photo().get(0).path());
                            List<GetWorkshopInfoQuery.Product> productResponses = responses.get(0).user().Products();
                            List<Product> productList = new ArrayList<>();
                            // The product list must not be null. Each product is mapped with only
                            // id, name, price, first photo and currency, and it needs one photo
                            // and one country.
                            for (GetWorkshopInfoQuery.Product productResponse : productResponses) {
                                Product product = new Product(productResponse.id(), productResponse.name());
                                product.setPrice(String.valueOf(productResponse.price()));
                                product.setImagePath(productResponse.photos().get(0).path());
                                product.setCurrency(productResponse.country().get(0).currency());
                                productList.add(product);
                            }
                            shop.setProducts(productList);
                            sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                    .putExtra(RESULT_KEY, shop)
                                    .putExtra(WORKSHOP_ID, workshopId));
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getUserProducts() {
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        final long owner_id;
        // A stored id equal to the text "true" is mapped to owner 1. Any other value must parse as
        // a long.
        if (UserPreferences.getId(this).equals("true")) {
            owner_id = 1;
        } else {
            owner_id = Long.parseLong(UserPreferences.getId(this));
        }
        apolloClient.query(GetUserAdsQuery.builder().id(owner_id).build())
                .enqueue(new ApolloCall.Callback<GetUserAdsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetUserAdsQuery.Data> response) {
                        // A null response list ends the job without a broadcast.
                        if (response.data().Users().Get().response() == null) return;
                        List<GetUserAdsQuery.Product> dataList
                                = response.data().Users().Get().response().get(0).Products();
                        List<Product> response_result = new ArrayList<>();
                        for (int i = dataList.size() - 1; i >= 0; i--) {
                            GetUserAdsQuery.Product productResponse = dataList.get(i);
                            Product product = new Product(productResponse.id(),
                                    productResponse.name());
                            product.setServiceId(productResponse.service_id());
                            // The owner id comes from this method's own value, not from the server
                            // record.
                            product.setUserId(owner_id);
                            product.setPhone(productResponse.phone());
                            product.setPrice(String.valueOf(productResponse.price()));
                            product.setLatitude(productResponse.latitude());
                            product.setLongitude(productResponse.longitude());
                            product.setBrandName(productResponse.brands().get(0).name());
                            product.setCarModelName(productResponse.brands().get(0)
                                    .CarModels().get(0).name());
                            product.setCountry(productResponse.country().get(0).name());
                            product.setCurrency(productResponse.country().get(0).currency());
                            product.setYear(productResponse.year().get(0).year());
                            if ((productResponse.photos() != null
                                    && productResponse.photos().size() != 0))
                                product.setImagePath(productResponse.photos().get(0).path());
                            response_result.add(product);
                        }
                        // USER_ID=true marks the list as the signed-in user's own ads.
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) response_result)
                                .putExtra(USER_ID, true));

                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void addToFavorites(long product_id) {
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        apolloClient.mutate(AddFavoriteMutation.builder().id(product_id).build())
                .enqueue(new ApolloCall.Callback<AddFavoriteMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<AddFavoriteMutation.Data> response) {
                        String message = response.data().Products().AddFavorite().message();
                        boolean result;
                        // The same boolean goes under both RESULT_KEY and ADD_TO_FAVORITE. It is
                        // true when the server returned a response object.
                        if (response.data().Products().AddFavorite().response() != null) {
                            result = true;
                        } else {
                            result = false;
                        }
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, result)
                                .putExtra(ADD_TO_FAVORITE, result));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    /**
     * Wraps the generated query builder. Each setter reassigns the field, so only filters that
     * were set go into the query.
     */
    class SearchQueryBuilder {
        SearchProductsQuery.Builder searchBuilder;

        public SearchQueryBuilder() {
            searchBuilder = SearchProductsQuery.builder();
        }

        public void setService(long serviceID) {
            searchBuilder = searchBuilder.service(serviceID);
        }

        public void setBrand(long brandID) {
            searchBuilder = searchBuilder.brand(brandID);
        }

        public void setCountry(long countryID) {
            searchBuilder = searchBuilder.country(countryID);
        }

        public void setYear(long yearID) {
            searchBuilder = searchBuilder.year(yearID);
        }

        public void setCarModel(long carModelID) {
            searchBuilder = searchBuilder.car_model(carModelID);
        }

        public SearchProductsQuery build() {
            return searchBuilder.build();
        }
    }

    private void searchProducts(SearchParams searchParams) {
        setupApolloClient();
        SearchQueryBuilder builder = new SearchQueryBuilder();
        // -1 marks an unset criterion. Example: country 3 with all others -1 builds a query
        // filtered by country alone.
        if (searchParams.getCountryId() != -1) builder.setCountry(searchParams.getCountryId());
        if (searchParams.getServiceId() != -1) builder.setService(searchParams.getServiceId());
        if (searchParams.getBrandId() != -1) builder.setBrand(searchParams.getBrandId());
        if (searchParams.getYearId() != -1) builder.setYear(searchParams.getYearId());
        if (searchParams.getModelId() != -1) builder.setCarModel(searchParams.getModelId());
        apolloClient.query(builder.build())
                .enqueue(new ApolloCall.Callback<SearchProductsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<SearchProductsQuery.Data> response) {
                        List<SearchProductsQuery.Response> dataList = response.data().Products().Search().response();
                        List<Product> productList = new ArrayList<>();
                        for (int i = dataList.size() - 1; i >= 0; i--) {
                            SearchProductsQuery.Response productResponse = dataList.get(i);
                            Product product = new Product(productResponse.id(), productResponse.name());
                            product.setServiceId(productResponse.service_id());
                            product.setUserId(productResponse.user_id());
                            product.setPhone(productResponse.phone());
                            product.setPrice(String.valueOf(productResponse.price()));
                            product.setLatitude(productResponse.latitude());
                            product.setLongitude(productResponse.longitude());
                            product.setBrandName(productResponse.brands().get(0).name());
                            product.setCarModelName(productResponse.brands().get(0).CarModels().get(0).name());
                            product.setCountry(productResponse.country().get(0).name());
                            product.setCurrency(productResponse.country().get(0).currency());
                            product.setYear(productResponse.year().get(0).year());
                            if (productResponse.photos() != null && productResponse.photos().size() != 0)
                                product.setImagePath(productResponse.photos().get(0).path());
                            productList.add(product);
                        }
                        // Products come in reverse server order, marked with SEARCH_PRODUCTS=true.
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) productList)
                                .putExtra(SEARCH_PRODUCTS, true));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getCountries() {
        setupApolloClient();
        apolloClient.query(GetCountriesQuery.builder().build())
                .enqueue(new ApolloCall.Callback<GetCountriesQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetCountriesQuery.Data> response) {
                        List<GetCountriesQuery.Response> dataList = response.data().Countries().Get().response();
                        // Countries reuse the City model, with the currency filled in. Receivers
                        // tell them apart from getAllCities by the GET_COUNTRIES marker.
                        List<City> cities = new ArrayList<>();
                        for (GetCountriesQuery.Response cityResponse : dataList) {
                            City city = new City(cityResponse.id(), cityResponse.name());
                            city.setCurrency(cityResponse.currency());
                            cities.add(city);
                        }
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) cities)
                                .putExtra(GET_COUNTRIES, true));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getAllYears() {
        // Uses a normalized SQL cache in a database of its own, kept apart from the services and
        // posts databases.
        setupNormalizedApolloClient("fennorix_years.db");
        apolloClient.query(GetYearsQuery.builder().build()).enqueue(new ApolloCall.Callback<GetYearsQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetYearsQuery.Data> response) {
                List<GetYearsQuery.Response> yearResponses = response.data().Years().Get().response();
                List<Year> years = new ArrayList<>();
                // Reverse order. Each id string must parse as a long, and the year value is kept
                // as text.
                for (int i = yearResponses.size() - 1; i >= 0; i--) {
                    GetYearsQuery.Response yearResponse = yearResponses.get(i);
                    Year year = new Year(Long.parseLong(yearResponse.id()), String.valueOf(yearResponse.year()));
                    years.add(year);
                }
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, (Serializable) years)
                        .putExtra(GET_YEARS, true));
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {

            }
        });
    }

    private void getAllCities() {
        setupApolloClient();
        apolloClient.query(GetAllCitiesQuery.builder().build()).enqueue(new ApolloCall.Callback<GetAllCitiesQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetAllCitiesQuery.Data> response) {
                // The list must not be null. Each city keeps the server's latitude and longitude
                // for map use.
                List<GetAllCitiesQuery.Response> cityResponses = response.data().Cities().Get().response();
                List<City> cities = new ArrayList<>();
                for (GetAllCitiesQuery.Response cityResponse : cityResponses) {
                    City city = new City(cityResponse.id(), cityResponse.name());
                    city.setLatitude(cityResponse.latitude());
                    city.setLongitude(cityResponse.longitude());
                    cities.add(city);
                }
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, (Serializable) cities)
                        .putExtra(GET_ALL_CITIES, true));
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {

            }
        });
    }

    private void getPosts() {
        setupNormalizedApolloClient("fennorix_posts.db");
        apolloClient.query(GetPostsQuery.builder().build()).enqueue(new ApolloCall.Callback<GetPostsQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetPostsQuery.Data> response) {
                List<GetPostsQuery.Response> postResponses = response.data().Posts().Get().response();
                List<Category> categories = new ArrayList<>();
                for (GetPostsQuery.Response postResponse : postResponses) {
                    // Posts reuse the Category model with an empty slug. Each post must have at
                    // least one photo.
                    Category category = new Category(postResponse.id(), postResponse.title(), "");
                    category.setBody(postResponse.body());
                    category.setImagePath(postResponse.photos().get(0).path());
                    categories.add(category);
                }
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, (Serializable) categories)
                        .putExtra(GET_POSTS, true));
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {

            }
        });
    }

    private void createNewUser(User user) {
        // Copies every field unconditionally, unlike updateProfile, so unset fields go to the
        // server as they are.
        UserInputType userInputType = UserInputType.builder().first_name(user.getFirstName())
                .last_name(user.getLastName()).password(user.getPassword()).about(user.getAbout())
                .email(user.getEmail()).city_id(user.getCity()).address(user.getPhysicalAddress())
                .gender(user.getGender()).shop(user.isShop()).workshop(user.isWorkshop())
                .phone(user.getPhone()).build();
        setupApolloClient();
        apolloClient.mutate(CreateNewUserMutation.builder().newUser(userInputType).build())
                .enqueue(new ApolloCall.Callback<CreateNewUserMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<CreateNewUserMutation.Data> response) {
                        String message = response.data().Users().Create().message();
                        List<String> errors = response.data().Users().Create().errors();
                        // With no message but some errors, the first error becomes the message
                        // only if it mentions phone or email. Example: errors ["email taken"] give
                        // "email taken"; errors ["bad name"] give "".
                        if ((message == null) && (errors != null) && (!errors.isEmpty())) {
                            String error = errors.get(0);
                            if (error.contains("phone")) message = error;
                            else if (error.contains("email")) message = error;
                            else message = "";
                        }
                        // Guarantees RESULT_KEY is a String. CREATE_NEW_USER is always true and
                        // only marks the job.
                        if (message == null) message = "";
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, message)
                                .putExtra(CREATE_NEW_USER, true));
                    }

                    // A request that fails on its way gives the same empty text as an unknown error.
                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, "")
                                .putExtra(CREATE_NEW_USER, true));
                    }
                });
    }

    private void login(String email, String password) {
        setupApolloClient();
        apolloClient.mutate(LoginMutation.builder().email(email)
                .password(password)
                .build()).enqueue(new ApolloCall.Callback<LoginMutation.Data>() {
            @Override
            public void onResponse(@Nonnull Response<LoginMutation.Data> response) {
                // A null Login object ends the job with no broadcast at all.
                if (response.data().Users().Login() != null) {
                    LoginMutation.Response data = response.data().Users().Login().response();
                    // A login counts as successful only if a token came back. The profile is
                    // stored in UserPreferences before the broadcast, so a receiver can read the
                    // preferences right away.
                    if (data != null && data.token() != null) {
                        UserPreferences.setId(ApolloService.this, data.id());
                        UserPreferences.setFirstName(ApolloService.this, data.first_name());
                        UserPreferences.setLastName(ApolloService.this, data.last_name());
                        UserPreferences.setEmail(ApolloService.this, data.email());
                        UserPreferences.setToken(ApolloService.this, data.token());
                        UserPreferences.setRememberToken(ApolloService.this, data.remember_token());
                        UserPreferences.setPhone(ApolloService.this, data.phone());
                        UserPreferences.setAddress(ApolloService.this, data.address());
                        UserPreferences.setAbout(ApolloService.this, data.about());
                        UserPreferences.setGender(ApolloService.this, data.gender());
                        // The admin, shop and workshop values are stored in their string form.
                        UserPreferences.setAdmin(ApolloService.this, String.valueOf(data.admin()));
                        UserPreferences.setShop(ApolloService.this, String.valueOf(data.shop()));
                        UserPreferences.setWorkshop(ApolloService.this, String.valueOf(data.workshop()));
                        UserPreferences.setLatitude(ApolloService.this, data.latitude());
                        UserPreferences.setLongitude(ApolloService.this, data.longitude());
                        // The profile photo is stored only when the user has one, so an older
                        // stored photo stays otherwise.
                        if (data.Photo() != null && data.Photo().size() > 0)
                            UserPreferences.setProfilePhoto(ApolloService.this, data.Photo().get(0).path());
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(LOGIN_TASK, true));
                    } else {
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(LOGIN_TASK, false));
                    }
                }
            }

            // A request that fails on its way (no network, no server) is a failed login too.
            @Override
            public void onFailure(@Nonnull ApolloException e) {
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(LOGIN_TASK, false));
            }
        });
    }

    private void sendMessage(Contact contact) {
        setupApolloClient();
        apolloClient.mutate(SendMessageMutation.builder().name(contact.getName())
                .email(contact.getEmail()).phone(contact.getPhone())
                .message(contact.getMessage()).build())
                .enqueue(new ApolloCall.Callback<SendMessageMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<SendMessageMutation.Data> response) {
                        SendMessageMutation.Data data = response.data();
                        // The contact form's result is the server message under CONTACT_ID, with
                        // no RESULT_KEY.
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(CONTACT_ID, data.Contacts().Send().message()));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });

    }

    private void getProductsFromBrand(long brandId) {
        // -1 means the caller sent no valid brand, so no request is made.
        if (brandId == -1) {
            return;
        }
        setupApolloClient();
        apolloClient.query(GetProductsFromBrandQuery.builder().brandId(brandId).build())
                .enqueue(new ApolloCall.Callback<GetProductsFromBrandQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetProductsFromBrandQuery.Data> response) {
                        GetProductsFromBrandQuery.Data data = response.data();
                        // Reads the products of the first brand in the reply, in reverse order,
                        // and echoes brandId under BRAND_ID.
                        List<GetProductsFromBrandQuery.Product> dataList = data.Brands().Get().response().get(0).products();
                        List<Product> responseList = new ArrayList<>();
                        for (int i = dataList.size() - 1; i >= 0; i--) {
                            GetProductsFromBrandQuery.Product productResponse = dataList.get(i);
                            Product product = new Product(productResponse.id(), productResponse.name());
                            product.setServiceId(productResponse.service_id());
                            product.setPhone(productResponse.phone());
                            product.setUserId(productResponse.user_id());
                            product.setPrice(String.valueOf(productResponse.price()));
                            product.setLatitude(productResponse.latitude());
                            product.setLongitude(productResponse.longitude());
                            product.setBrandName(productResponse.brands().get(0).name());
                            product.setCarModelName(productResponse.brands().get(0).CarModels().get(0).name());
                            product.setCountry(productResponse.country().get(0).name());
                            product.setCurrency(productResponse.country().get(0).currency());
                            product.setYear(productResponse.year().get(0).year());
                            if (productResponse.photos() != null && productResponse.photos().size() != 0)
                                product.setImagePath(productResponse.photos().get(0).path());
                            responseList.add(product);
                        }
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) responseList)
                                .putExtra(BRAND_ID, brandId));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getBrands() {
        setupApolloClient();
        apolloClient.query(GetBrandsQuery.builder().build()).enqueue(new ApolloCall.Callback<GetBrandsQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetBrandsQuery.Data> response) {

                GetBrandsQuery.Data data = response.data();
                List<GetBrandsQuery.Response> brandsList = data.Brands().Get().response();
                List<Brand> response_result = new ArrayList<>();
                for (GetBrandsQuery.Response brandResponse : brandsList) {
                    Brand brand = new Brand(brandResponse.id(), brandResponse.name());
                    // The brand image is optional. Each car model's id must parse as a long.
                    if (brandResponse.photos().size() > 0)
                        brand.setImagePath(brandResponse.photos().get(0).path());
                    List<CarModel> models = new ArrayList<>();
                    for (GetBrandsQuery.CarModel modelResponse : brandResponse.CarModels()) {
                        CarModel carModel = new CarModel(Long.parseLong(modelResponse.id()), modelResponse.name());
                        models.add(carModel);
                    }
                    brand.setModels(models);
                    response_result.add(brand);
                }
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, (Serializable) response_result)
                        .putExtra(GET_BRANDS, true));
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {

            }
        });
    }

    private void getAllProducts(final int page) {
        // HTTP disk cache under the app cache dir in "all_products", with 1024 * 1024 * 1 =
        // 1,048,576 bytes. It replaces the shared client like the setup methods do.
        File cacheLocation = new File(getCacheDir().getPath(), "all_products");
        int cacheSize = 1024 * 1024 * 1;
        final DiskLruHttpCacheStore diskLruHttpCacheStore = new DiskLruHttpCacheStore(cacheLocation, cacheSize);
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
        // create ApolloClient with http caching
        apolloClient = ApolloClient.builder().serverUrl(Var.BASE_FENNORIX_GRAPHQL)
                .okHttpClient(okHttpClient)
                .httpCache(new ApolloHttpCache(diskLruHttpCacheStore))
                .build();
        // Asks for 24 items of the given page. CACHE_FIRST with a 20-minute expiry serves a page
        // fetched in the last 20 minutes from disk and goes to the network otherwise.
        apolloClient.query(GetAllAdsQuery.builder()
                .pagination(PaginationInputType.builder().limit(24L).page((long) page).build()).build())
                .httpCachePolicy(HttpCachePolicy.CACHE_FIRST.expireAfter(20, TimeUnit.MINUTES))
                .enqueue(new ApolloCall.Callback<GetAllAdsQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetAllAdsQuery.Data> response) {
                GetAllAdsQuery.Data data = response.data();
                List<GetAllAdsQuery.Response> dataList = data.Products().Get().response();
                List<Product> products = new ArrayList<>();
                // Keeps server order, unlike most other lists here, and echoes the page number
                // under PAGE_ID.
                for (GetAllAdsQuery.Response productResponse : dataList) {
                    Product product = new Product(productResponse.id(), productResponse.name());
                    product.setServiceId(productResponse.service_id());
                    product.setPhone(productResponse.phone());
                    product.setUserId(productResponse.user_id());
                    product.setPrice(String.valueOf(productResponse.price()));
                    product.setLatitude(productResponse.latitude());
                    product.setLongitude(productResponse.longitude());
                    product.setBrandName(productResponse.brands().get(0).name());
                    product.setCarModelName(productResponse.brands().get(0).CarModels().get(0).name());
                    product.setCountry(productResponse.country().get(0).name());
                    product.setCurrency(productResponse.country().get(0).currency());
                    product.setYear(productResponse.year().get(0).year());
                    if (productResponse.photos() != null && productResponse.photos().size() != 0)
                        product.setImagePath(productResponse.photos().get(0).path());
                    products.add(product);
                }
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, (Serializable) products)
                        .putExtra(PAGE_ID, page)
                );
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {

            }
        });
    }

    private void getProductsFromFavorite(long userId) {
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        apolloClient.query(GetFavoriteProductsQuery.builder().userId(userId).build())
                .enqueue(new ApolloCall.Callback<GetFavoriteProductsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetFavoriteProductsQuery.Data> response) {
                        GetFavoriteProductsQuery.Data data = response.data();
                        // Reads the favorites of the first user in the reply and lists them in
                        // reverse order. The product's user id is not set here.
                        List<GetFavoriteProductsQuery.FavoriteProduct> dataList =
                                data.Users().Get().response().get(0).FavoriteProducts();
                        List<Product> responseList = new ArrayList<>();
                        for (int i = dataList.size() - 1; i >= 0; i--) {
                            GetFavoriteProductsQuery.FavoriteProduct productResponse = dataList.get(i);
                            Product product = new Product(productResponse.id(), productResponse.name());
                            product.setServiceId(productResponse.service_id());
                            product.setPhone(productResponse.phone());
                            product.setPrice(String.valueOf(productResponse.price()));
                            product.setLatitude(productResponse.latitude());
                            product.setLongitude(productResponse.longitude());
                            product.setBrandName(productResponse.brands().get(0).name());
                            product.setCarModelName(productResponse.brands().get(0).CarModels().get(0).name());
                            product.setCountry(productResponse.country().get(0).name());
                            product.setCurrency(productResponse.country().get(0).currency());
                            product.setYear(productResponse.year().get(0).year());
                            if (productResponse.photos() != null && productResponse.photos().size() != 0)
                                product.setImagePath(productResponse.photos().get(0).path());
                            responseList.add(product);
                        }
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) responseList)
                                .putExtra(FAVORITE_USER_ID, userId));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    /**
     * Fills in the Product it was given (service name, reviews, seller, images) and broadcasts
     * that same object.
     */
    private void getProductInfo(final Product product) {
        setupApolloAuthorizedClient(UserPreferences.getTokenKey(this));
        // The product id string must parse as a long. The service id is passed so the reply also
        // carries the service name.
        GetProductInfoQuery.Builder productInfoQueryBuilder = GetProductInfoQuery.builder()
                .id(Long.parseLong(product.getId())).serviceId(product.getServiceId());
        // The user id is sent only when one is stored, so the reply can include that user's
        // favorites.
        if (!UserPreferences.getId(this).equals("")) {
            productInfoQueryBuilder = productInfoQueryBuilder.user_id(Long.valueOf(UserPreferences.getId(this)));
        }
        apolloClient.query(productInfoQueryBuilder.build()).enqueue(new ApolloCall.Callback<GetProductInfoQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetProductInfoQuery.Data> response) {
                GetProductInfoQuery.Data data = response.data();
                if (response.data() == null) return;
                List<GetProductInfoQuery.Response> dataList = data.Services().Get().response();
                product.setServiceName(dataList.get(0).name());
                List<GetProductInfoQuery.Response1> responses = data.Products().Get().response();
                // Null comments end the job here, with no broadcast and no seller data or images.
                if (responses.get(0).comments() == null) return;
                for (GetProductInfoQuery.Comment comment : responses.get(0).comments()) {
                    Review review = new Review(Long.parseLong(comment.id()), comment.body()
                            , comment.user().last_name(), comment.user().first_name());
                    if (comment.user().Photo() != null && comment.user().Photo().size() > 0)
                        review.setImagePath(comment.user().Photo().get(0).path());
                    product.addReview(review);
                }
                product.setUserName(responses.get(0).user().first_name()
                        + " " + responses.get(0).user().last_name());
                product.setPhone(responses.get(0).user().phone());
                List<GetProductInfoQuery.Photo2> userPhotos = responses.get(0).user().Photo();
                if (userPhotos.size() > 0) product.setUserImagePath(userPhotos.get(0).path());

                // Holds the ids of all of the user's favorites, not just this product's. It is
                // sent under USER_ID.
                List<String> favouriteTo = new ArrayList<>();
                if (data.Users().Get().response() != null) {
                    // This loop variable named product is a favorite record and hides the product
                    // being filled inside the loop.
                    for (GetProductInfoQuery.FavoriteProduct product : data.Users().Get().response().get(0).FavoriteProducts()) {
                        favouriteTo.add(product.id());
                    }
                }

                // Adds every photo of the product in server order.
                for (GetProductInfoQuery.Photo photo : data.Products().Get().response().get(0).photos()) {
                    product.addImage(photo.path());
                }
                // This call's own receiver is registered only after the data was parsed, so a
                // ready broadcast that arrived earlier is discarded and the early returns above
                // leave none registered. Only one delivered after this point ends the wait below.
                // The loop polls every 30 ms on the callback thread; after READY_TIMEOUT the result
                // goes out anyway, so no thread waits for good on a screen that has gone.
                ReadyToReceiveReceiver readyToReceiveReceiver = new ReadyToReceiveReceiver();
                registerReceiver(readyToReceiveReceiver, new IntentFilter(READY_TO_RECEIVE_ACTION));
                readyToReceiveReceiver.await();
                sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                        .putExtra(RESULT_KEY, product)
                        .putExtra(PRODUCT_ID, product.getId())
                        .putExtra(USER_ID, (Serializable) favouriteTo));
                // Unregistered after the send, so the receiver lives exactly as long as this one
                // wait.
                unregisterReceiver(readyToReceiveReceiver);
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {

            }
        });
    }

    private void getProductsFromService(Long service_id) {
        // HTTP disk cache of 1,048,576 bytes in "service_products". It is built and stored in the
        // shared field like in getAllProducts.
        File cacheLocation = new File(getCacheDir().getPath(), "service_products");
        int cacheSize = 1024 * 1024 * 1;
        final DiskLruHttpCacheStore diskLruHttpCacheStore = new DiskLruHttpCacheStore(cacheLocation, cacheSize);
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
        // create ApolloClient with http caching
        apolloClient = ApolloClient.builder().serverUrl(Var.BASE_FENNORIX_GRAPHQL)
                .okHttpClient(okHttpClient)
                .httpCache(new ApolloHttpCache(diskLruHttpCacheStore))
                .build();
        // NETWORK_FIRST tries the server first and falls back to a cached reply younger than 20
        // minutes when the request fails.
        apolloClient.query(GetProductsFromServiceQuery.builder().serviceId(service_id).build())
                .httpCachePolicy(HttpCachePolicy.NETWORK_FIRST.expireAfter(20, TimeUnit.MINUTES))
                .enqueue(new ApolloCall.Callback<GetProductsFromServiceQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetProductsFromServiceQuery.Data> response) {

                        GetProductsFromServiceQuery.Data data = response.data();
                        if (response.data() == null) return;
                        List<GetProductsFromServiceQuery.Response> dataList = data.Services().Get().response();
                        // Null data or a null product list ends the job without a broadcast, so no
                        // ready handshake happens either.
                        if (dataList.get(0).products() == null) return;
                        List<Product> productsResponse = new ArrayList<>();
                        for (int i = dataList.get(0).products().size() - 1; i >= 0; i--) {
                            GetProductsFromServiceQuery.Product pr = dataList.get(0).products().get(i);
                            Product product = new Product(pr.id(), pr.name());
                            // Unlike the other list mappings, this one also fills the id fields
                            // and the service name on each product.
                            product.setCountryId(pr.country_id());
                            product.setUserId(pr.user_id());
                            product.setServiceName(dataList.get(0).name());
                            product.setServiceId(pr.service_id());
                            product.setBrandId(pr.brand_id());
                            product.setCarModelId(pr.car_model_id());
                            product.setYearId(pr.year_id());
                            product.setPhone(pr.phone());
                            product.setPrice(String.valueOf(pr.price()));
                            product.setLatitude(pr.latitude());
                            product.setLongitude(pr.longitude());
                            product.setBrandName(pr.brands().get(0).name());
                            product.setCarModelName(pr.brands().get(0).CarModels().get(0).name());
                            product.setCountry(pr.country().get(0).name());
                            product.setCurrency(pr.country().get(0).currency());
                            product.setYear(pr.year().get(0).year());
                            if (pr.photos() != null && pr.photos().size() != 0)
                                product.setImagePath(pr.photos().get(0).path());
                            productsResponse.add(product);
                        }
                        // Same handshake as getProductInfo, with a receiver of its own: only a
                        // READY_TO_RECEIVE_ACTION sent after the products were built releases the
                        // 30 ms polling loop, and READY_TIMEOUT ends it.
                        ReadyToReceiveReceiver readyToReceiveReceiver = new ReadyToReceiveReceiver();
                        registerReceiver(readyToReceiveReceiver, new IntentFilter(READY_TO_RECEIVE_ACTION));
                        readyToReceiveReceiver.await();
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) productsResponse)
                                .putExtra(SERVICE_ID, service_id));
                        // Unregistered after the send, as in getProductInfo.
                        unregisterReceiver(readyToReceiveReceiver);
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getAllServices(boolean refresh) {
        // The normalized cache lives in a database of its own. With refresh set, the whole store
        // is cleared before the query.
        setupNormalizedApolloClient("fennorix_services.db");
        if (refresh) apolloClient.clearNormalizedCache();

        apolloClient.query(GetServicesQuery.builder().build())
                .enqueue(new ApolloCall.Callback<GetServicesQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetServicesQuery.Data> response) {
                        GetServicesQuery.Data data = response.data();
                        List<GetServicesQuery.Response> serviceResponses = data.Services().Get().response();
                        List<Category> serviceList = new ArrayList<>();
                        for (GetServicesQuery.Response responseService : serviceResponses) {
                            Category category = new Category(responseService.id(), responseService.name(), responseService.slug());
                            // Each service must have at least one photo. Its first one becomes the
                            // category image.
                            category.setImagePath(responseService.photos().get(0).path());
                            serviceList.add(category);
                        }
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, (Serializable) serviceList)
                                .putExtra(GET_SERVICES, true));
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    private void getShopLocations() {
        setupApolloClient();
        apolloClient.query(GetShopsLocationsQuery.builder().build())
                .enqueue(new ApolloCall.Callback<GetShopsLocationsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetShopsLocationsQuery.Data> response) {
                        GetShopsLocationsQuery.Data data = response.data();
                        // One query returns both workshops and shops. They are mapped into
                        // separate lists with type flag 1 and 0.
                        List<GetShopsLocationsQuery.Response1> workshopResponses = data.Workshops().Get().response();
                        List<Shop> workShops = new ArrayList<>();
                        for (GetShopsLocationsQuery.Response1 workshopResponse : workshopResponses) {
                            Shop shop = new Shop(workshopResponse.id(), workshopResponse.user().first_name() + " " +
                                    workshopResponse.user().last_name(), 1);
                            shop.setLatitude(workshopResponse.user().latitude());
                            shop.setLongitude(workshopResponse.user().longitude());
                            shop.setCityId(String.valueOf(workshopResponse.user().city_id()));
                            // The first photo becomes the cover, and every photo, the first
                            // included, is also added to the image list.
                            if (workshopResponse.photos().size() > 0) {
                                shop.setImagePath(workshopResponse.photos().get(0).path());
                                for (GetShopsLocationsQuery.Photo2 photo : workshopResponse.photos()) {
                                    shop.addImage(photo.path());
                                }
                            }
                            if (workshopResponse.user().Photo().size() > 0)
                                shop.setUserImagePath(workshopResponse.user().Photo().get(0).path());
                            shop.setUserId(workshopResponse.user().id());
                            workShops.add(shop);
                        }
                        List<GetShopsLocationsQuery.Response> shopResponses = data.Shops().Get().response();
                        List<Shop> shops = new ArrayList<>();
                        for (GetShopsLocationsQuery.Response shopResponse : shopResponses) {
                            Shop shop = new Shop(shopResponse.id(), shopResponse.user().first_name() + " " +
                                    shopResponse.user().last_name(), 0);
                            shop.setLatitude(shopResponse.user().latitude());
                            shop.setLongitude(shopResponse.user().longitude());
                            shop.setCityId(String.valueOf(shopResponse.user().city_id()));
                            if (shopResponse.photos().size() > 0) {
                                shop.setImagePath(shopResponse.photos().get(0).path());
                                for (GetShopsLocationsQuery.Photo photo : shopResponse.photos()) {
                                    shop.addImage(photo.path());
                                }
                            }
                            if (shopResponse.user().Photo().size() > 0)
                                shop.setUserImagePath(shopResponse.user().Photo().get(0).path());
                            shop.setUserId(shopResponse.user().id());
                            shops.add(shop);
                        }
                        // RESULT_KEY is just true here. The lists travel under the literal keys
                        // "shop_key" and "workshop key", which have no constants.
                        sendBroadcast(new Intent(SEND_RESULT_ACTION).setPackage(getPackageName())
                                .putExtra(RESULT_KEY, true)
                                .putExtra("shop_key", ((Serializable) shops))
                                .putExtra("workshop key", ((Serializable) workShops))
                        );
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });
    }

    /**
     * A fresh client with no cache and no Authorization header, for calls that need no signed-in
     * user.
     */
    private void setupApolloClient() {

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();

        apolloClient = ApolloClient.builder()
                .serverUrl(Var.BASE_FENNORIX_GRAPHQL)
                .okHttpClient(okHttpClient)
                .build();
    }

    private void setupNormalizedApolloClient(String cacheName) {
        // Stores normalized records in the named SQLite database, so each cacheName keeps its own
        // records across app restarts.
        ApolloSqlHelper apolloSqlHelper = ApolloSqlHelper.create(this, cacheName);

        NormalizedCacheFactory<SqlNormalizedCache> cacheFactory = new SqlNormalizedCacheFactory(apolloSqlHelper);

        CacheKeyResolver resolver = new CacheKeyResolver() {
            @Override
            public CacheKey fromFieldArguments(ResponseField field, Operation.Variables variables) {
                // When a field is queried with an "id" argument, the cache can look the record up
                // directly by that id.
                return formatCacheKey((String) field.resolveArgument("id", variables));
            }

            @Override
            public CacheKey fromFieldRecordSet(ResponseField field, Map<String, Object> recordSet) {
                // Records that carry an "id" are stored under it, so the same object returned by
                // two queries is kept once and updated in one place.
                return formatCacheKey((String) recordSet.get("id"));
            }

            private CacheKey formatCacheKey(String id) {
                // With no id, NO_KEY lets Apollo fall back to its path-based key for that record.
                if (id == null || id.isEmpty()) {
                    return CacheKey.NO_KEY;
                } else {
                    return CacheKey.from(id);
                }
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();

        apolloClient = ApolloClient.builder()
                .serverUrl(Var.BASE_FENNORIX_GRAPHQL)
                .normalizedCache(cacheFactory, resolver).okHttpClient(okHttpClient).build();
    }

    /**
     * The token is read from preferences by each caller, so the next job after a login uses the
     * new token.
     */
    private void setupApolloAuthorizedClient(final String token) {

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // Adds the bearer header to every request, including redirects and
                        // retries, since it runs as a network interceptor. The method and body
                        // stay the same.
                        Request request = original.newBuilder()
                                .addHeader("Authorization", "Bearer " + token)
                                .method(original.method(), original.body())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        apolloClient = ApolloClient.builder()
                .serverUrl(Var.BASE_FENNORIX_GRAPHQL)
                .okHttpClient(okHttpClient)
                .build();
    }
}
