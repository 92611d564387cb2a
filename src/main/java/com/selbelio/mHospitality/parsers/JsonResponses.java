/*
 * Turns JSON response strings from the server into the app's model objects from Objects. Each
 * public method parses one response shape and returns either a single object or a list. Most of
 * them read from a result member, which may be an object, an array, or an object keyed by category
 * name whose values each hold an inner array. Most field reads go through the nested ifExist
 * helpers, which return a fixed default for an absent key, so parsing usually fails with
 * JSONException only when a structural member fetched with getJSONObject or getJSONArray is
 * missing or has the wrong type. Category results are built by filling one working list per
 * category, passing it to the category's constructor and then starting a new list; several methods
 * finish by sorting items and categories by their ordering value.
 */
package com.selbelio.mHospitality.parsers;

import com.selbelio.mHospitality.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, and every method builds a fresh JSONObject from its argument, so calls are
 * independent and one instance can serve any number of them.
 */
public class JsonResponses {

    public JsonResponses() {
    }

    /**
     * Unlike the other parsers, reads each setting with getString directly, so a result that lacks
     * any of the six keys throws JSONException instead of yielding an empty string. A response
     * without a result object also throws.
     */
    public Objects.HotelSetings getHotelEditorResponse(String response) throws JSONException{
        String RESULT = "result";
        String CURRENCY = "currency";
        String TIME_AHEAD = "roomserviceTimeAhead";
        String CHARGE_PRICE = "roomServiceChargePrice";
        String CHARGE_PERCENTAGE = "roomServiceChargePercentage";
        String EMAIL = "checkinEmail";
        String HOTELSIGNATURE = "hotelSignature";

        JSONObject responseJSON         = new JSONObject(response);
        // The arguments go to HotelSetings as email, currency, time ahead, charge price, charge
        // percentage, signature, which is not the order the key constants are declared in. The
        // result object is fetched again for each argument and is the same object every time.
        Objects.HotelSetings settings   = new Objects.HotelSetings(responseJSON.getJSONObject(RESULT).getString(EMAIL), responseJSON.getJSONObject(RESULT).getString(CURRENCY),
                                            responseJSON.getJSONObject(RESULT).getString(TIME_AHEAD), responseJSON.getJSONObject(RESULT).getString(CHARGE_PRICE),
                                                responseJSON.getJSONObject(RESULT).getString(CHARGE_PERCENTAGE), responseJSON.getJSONObject(RESULT).getString(HOTELSIGNATURE));
        return settings;
    }

    /**
     * Reads the banner fields from the top level of the response, not from a result member. Any of
     * the seven keys that is absent becomes an empty string, so a response of {} gives a Banner
     * with every field empty.
     */
    public Objects.Banner getBannerClickResponse(String response) throws JSONException{
        String TITLE        = "title";
        String IMAGE_PHONE  = "image_phone";
        String IMAGE_PAD    = "image_pad";
        String REDIRECT     = "redirect";
        String NODE         = "node";
        String URL          = "url";
        String FEEDBACK     = "feedback";

        JSONObject responseJSON     = new JSONObject(response);
        Objects.Banner banner       = new Objects.Banner(ifExist.VariableString(responseJSON, TITLE), ifExist.VariableString(responseJSON, IMAGE_PHONE), ifExist.VariableString(responseJSON, IMAGE_PAD),
                                ifExist.VariableString(responseJSON, REDIRECT), ifExist.VariableString(responseJSON, NODE), ifExist.VariableString(responseJSON, URL), ifExist.VariableString(responseJSON, FEEDBACK));
        return banner;
    }

    /**
     * Expects result to be an array of objects. An empty array gives an empty list, while a
     * missing result or an element that is not an object throws JSONException. The list keeps the
     * array's order.
     */
    public ArrayList<Objects.Newspapers> getNewspaperResponse(String response)throws JSONException{
        String ID       = "id";
        String TITLE    = "title";
        String LINK     = "link";
        String IMG      = "img";
        String RESULT   = "result";

        JSONObject responseJSON     = new JSONObject(response);
        JSONArray jArr              = responseJSON.getJSONArray(RESULT);
        ArrayList<Objects.Newspapers> list = new ArrayList<Objects.Newspapers>();
        for(int i = 0; i < jArr.length(); i++){
            // jArr.getJSONObject(i) is fetched again for each field and returns the same element
            // each time. Absent fields become empty strings.
            Objects.Newspapers paper = new Objects.Newspapers(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), TITLE),
                                            ifExist.VariableString(jArr.getJSONObject(i), LINK), ifExist.VariableString(jArr.getJSONObject(i), IMG));
            list.add(paper);
        }
        return list;
    }

    /**
     * Same array-of-objects shape as getNewspaperResponse, with description in place of link.
     * Items keep the server's order and absent fields become empty strings.
     */
    public ArrayList<Objects.New> getNewsResponse(String response)throws JSONException{
        String ID           = "id";
        String TITLE        = "title";
        String DESCRIPTION  = "description";
        String IMG          = "img";
        String RESULT       = "result";

        JSONObject responseJSON = new JSONObject(response);
        JSONArray jArr          = responseJSON.getJSONArray(RESULT);
        ArrayList<Objects.New> list = new ArrayList<Objects.New>();
        for(int i = 0; i < jArr.length(); i++){
            Objects.New news = new Objects.New(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), TITLE), ifExist.VariableString(jArr.getJSONObject(i), DESCRIPTION), ifExist.VariableString(jArr.getJSONObject(i), IMG));
            list.add(news);
        }
        return list;
    }

    /**
     * Requires result to be an object. nor, msg, url and id default to empty strings when absent,
     * so a caller cannot tell a missing nor from an empty one.
     */
    public Objects.CampainMessageOpen getCampainMessagesOpenResponse(String response) throws JSONException{
        String NOR      = "nor";
        String MSG      = "msg";
        String URL      = "url";
        String ID       = "id";
        String RESULT   = "result";

        JSONObject responseJSON             = new JSONObject(response);
        JSONObject jObj                     = responseJSON.getJSONObject(RESULT);
        Objects.CampainMessageOpen message  = new Objects.CampainMessageOpen(ifExist.VariableString(jObj, NOR), ifExist.VariableString(jObj, MSG), ifExist.VariableString(jObj, URL), ifExist.VariableString(jObj, ID));
        return message;
    }

    /**
     * Builds the details of one request. The scalar fields come from the result object, while the
     * order lines come from a top-level order array that sits beside result, not inside it.
     */
    public Objects.RequestShowItem getSelectedRequest(String response) throws JSONException{
        String ID                   = "id";
        String TYPE                 = "type";
        String EXECUTEDAT           = "executedAt";
        String RECEIVEDAT           = "receivedAt";
        String STATUS               = "status";
        String STATUSNAME           = "statusName";
        String REQUESTCOMMENT       = "requestComment";
        String NEWTIME              = "newtime";
        String LASTTIME             = "newtime";
        String AMENITYTYPE          = "newtime";
        String MAINTENANCETYPE      = "maintenanceType";
        String RESERVATIONTYPE      = "reservationType";
        String PEOPLE               = "people";
        String TOTALPRICE           = "totalPrice";
        String CODE                 = "code";
        String TEXT                 = "text";
        String COMMENTS             = "comments";
        String ORDER                = "order";
        String NAMES                = "names";
        String FROM                 = "from";
        String TO                   = "to";
        String FLIGHTAT             = "flightAt";
        String LOOSE                = "loose";
        String BAGGAGE              = "baggage";
        String FLIGHT               = "flight";
        String POINT                = "point";
        String TRANSPORTATIONTYPE   = "transportationType";
        String NAME                 = "name";
        String QUANTITY             = "quantity";
        String CHARA                = "char";
        String RESULT               = "result";

        // Stays empty when the response has no top-level order key, so RequestShowItem receives an
        // empty list in that case rather than null.
        ArrayList<Objects.Order> orderList = new ArrayList<Objects.Order>();

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        // The order array is optional. When the key is present it must hold an array of objects,
        // or getJSONArray or getJSONObject throws and the whole parse fails.
        if (responseJSON.has(ORDER)){
            JSONArray jArr      = responseJSON.getJSONArray(ORDER);
            for (int i = 0; i < jArr.length(); i++){
                JSONObject current      = jArr.getJSONObject(i);
                // Each order line takes name, quantity, comments and char. The line-level comments
                // key uses the same constant as the request-level comments read below.
                Objects.Order order     = new Objects.Order(ifExist.VariableString(current, NAME), ifExist.VariableString(current, QUANTITY), ifExist.VariableString(current, COMMENTS), ifExist.VariableString(current, CHARA));
                orderList.add(order);
            }
        }
        // Twenty-six string arguments, each an empty string when its key is absent. orderList is
        // passed in the position right after comments, so the constructor's argument order must be
        // kept in step with this call.
        Objects.RequestShowItem object = new Objects.RequestShowItem(ifExist.VariableString(jObj, ID), ifExist.VariableString(jObj, TYPE), ifExist.VariableString(jObj, EXECUTEDAT),
                                                ifExist.VariableString(jObj, RECEIVEDAT), ifExist.VariableString(jObj, STATUS), ifExist.VariableString(jObj, STATUSNAME), ifExist.VariableString(jObj, REQUESTCOMMENT),
                                                    ifExist.VariableString(jObj, NEWTIME), ifExist.VariableString(jObj, LASTTIME), ifExist.VariableString(jObj, AMENITYTYPE),
                                                        ifExist.VariableString(jObj, MAINTENANCETYPE), ifExist.VariableString(jObj, RESERVATIONTYPE), ifExist.VariableString(jObj, PEOPLE),
                                                            ifExist.VariableString(jObj, TOTALPRICE), ifExist.VariableString(jObj, CODE), ifExist.VariableString(jObj, TEXT),
                                                                ifExist.VariableString(jObj, COMMENTS), orderList, ifExist.VariableString(jObj, NAMES), ifExist.VariableString(jObj, FROM),
                                                                    ifExist.VariableString(jObj, TO), ifExist.VariableString(jObj, FLIGHTAT), ifExist.VariableString(jObj, LOOSE),
                                                                        ifExist.VariableString(jObj, BAGGAGE), ifExist.VariableString(jObj, FLIGHT), ifExist.VariableString(jObj, POINT), ifExist.VariableString(jObj, TRANSPORTATIONTYPE));
        return object;
    }

    /**
     * Parses result as an array of request summaries. Each element becomes one Request in array
     * order, with absent fields, including price and oldtime, kept as empty strings.
     */
    public ArrayList<Objects.Request> getMyRequestResponse(String response)throws JSONException{
        ArrayList<Objects.Request> list = new ArrayList<Objects.Request>();
        String RESULT       = "result";
        String ID           = "id";
        String CLAS         = "clas";
        String EXECUTEDAT   = "executedAt";
        String STATUS       = "status";
        String STATUSNAME   = "statusName";
        String COMMENTS     = "comments";
        String TITLE        = "title";
        String PRICE        = "price";
        String OLDTIME      = "oldtime";

        JSONObject responseJSON = new JSONObject(response);
        JSONArray jArr          = responseJSON.getJSONArray(RESULT);

        for (int i = 0; i < jArr.length(); i++){
            JSONObject jObj  = jArr.getJSONObject(i);
            Objects.Request object  = new Objects.Request(ifExist.VariableString(jObj, ID), ifExist.VariableString(jObj, CLAS), ifExist.VariableString(jObj, EXECUTEDAT),
                    ifExist.VariableString(jObj, STATUS), ifExist.VariableString(jObj, STATUSNAME), ifExist.VariableString(jObj, COMMENTS),
                        ifExist.VariableString(jObj, TITLE), ifExist.VariableString(jObj, PRICE), ifExist.VariableString(jObj, OLDTIME));
            list.add(object);
        }
        return list;
    }

    /**
     * Each element of the result array becomes one Voucher. used is read as a boolean, so a
     * voucher without that key counts as unused (false), while a value that getBoolean cannot read
     * as true or false throws JSONException.
     */
    public ArrayList<Objects.Voucher> getMyVouchersResponse(String response)throws JSONException{
        ArrayList<Objects.Voucher> list = new ArrayList<Objects.Voucher>();
        String RESULT           = "result";
        String DESCRIPTION      = "description";
        String IMAGE            = "image";
        String USED             = "used";
        String CODE             = "code";
        String TITLE            = "title";
        String EXPIRY           = "expiry";

        JSONObject responseJSON = new JSONObject(response);
        JSONArray jArr          = responseJSON.getJSONArray(RESULT);

        for (int i = 0; i < jArr.length(); i++){
            JSONObject jObj     = jArr.getJSONObject(i);
            // The constructor takes title, description, image, used, code, expiry, in that order,
            // which differs from the order the constants are declared in.
            Objects.Voucher object = new Objects.Voucher(ifExist.VariableString(jObj, TITLE), ifExist.VariableString(jObj, DESCRIPTION), ifExist.VariableString(jObj, IMAGE),
                                            ifExist.VariableBoolean(jObj, USED), ifExist.VariableString(jObj, CODE), ifExist.VariableString(jObj, EXPIRY));
            list.add(object);
        }
        return list;
    }

    /**
     * Reads a result object with nor, msg, phone and email. Each field is optional and becomes an
     * empty string when absent; only a missing result object throws.
     */
    public Objects.Generic getGenericResponse(String response)throws JSONException{
        String NOR      = "nor";
        String MSG      = "msg";
        String PHONE    = "phone";
        String EMAIL    = "email";
        String RESULT   = "result";

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        Objects.Generic message = new Objects.Generic(ifExist.VariableString(jObj, NOR), ifExist.VariableString(jObj, MSG), ifExist.VariableString(jObj, PHONE), ifExist.VariableString(jObj, EMAIL));
        return message;
    }

    /**
     * Reads result as an array of id/name pairs. For example, [{"id":"a","name":"Lobby"}] gives
     * one ReceiveTypeId with id "a" and name "Lobby", and an empty array gives an empty list.
     */
    public ArrayList<Objects.ReceiveTypeId> getReceiveDataResponse(String response)throws JSONException{
        String ID       = "id";
        String NAME     = "name";
        String RESULT   = "result";

        JSONObject responseJSON     = new JSONObject(response);
        JSONArray jArr              = responseJSON.getJSONArray(RESULT);
        ArrayList<Objects.ReceiveTypeId> list = new ArrayList<Objects.ReceiveTypeId>();
        for(int i = 0; i < jArr.length(); i++){
            Objects.ReceiveTypeId item = new Objects.ReceiveTypeId(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), NAME));
            list.add(item);
        }
        return list;
    }

    /**
     * Each element of the result array gives the hotel, check-in and check-out strings. Nothing is
     * sorted, so reservations appear in the server's order.
     */
    public ArrayList<Objects.MyRoomReservation> getMyRoomReservationsResponse(String response)throws JSONException{
        String HOTEL    = "hotel";
        String CHECKIN  = "checkin";
        String CHECKOUT = "checkout";
        String RESULT   = "result";

        JSONObject responseJSON = new JSONObject(response);
        JSONArray jArr          = responseJSON.getJSONArray(RESULT);
        ArrayList<Objects.MyRoomReservation> list = new ArrayList<Objects.MyRoomReservation>();

        for(int i = 0; i < jArr.length(); i++){
            Objects.MyRoomReservation item = new Objects.MyRoomReservation(ifExist.VariableString(jArr.getJSONObject(i), HOTEL), ifExist.VariableString(jArr.getJSONObject(i), CHECKIN), ifExist.VariableString(jArr.getJSONObject(i), CHECKOUT));
            list.add(item);
        }
        return list;
    }

    /**
     * Reads the result object of the login check. nor, msg, version, unread and csrf are all kept
     * as strings, and unread is not converted to a number, so a missing key gives an empty string
     * rather than zero.
     */
    public Objects.LoginAttempt getLoginTestResponse(String response) throws JSONException{
        String NOR      = "nor";
        String MSG      = "msg";
        String VERSION  = "version";
        String UNREAD   = "unread";
        String RESULT   = "result";
        String CSRF     = "csrf";

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        Objects.LoginAttempt item = new Objects.LoginAttempt(ifExist.VariableString(jObj, NOR), ifExist.VariableString(jObj, MSG), ifExist.VariableString(jObj, VERSION), ifExist.VariableString(jObj, UNREAD), ifExist.VariableString(jObj, CSRF));
        return item;
    }

    /**
     * Here result is an object keyed by category name, each category holding an events array. The
     * key becomes the category's name, and the category's colour is copied onto each of its
     * events.
     */
    public ArrayList<Objects.CategoryEvents> getEventResponse(String response) throws JSONException{
        String COLOR        = "colour";
        String ID           = "id";
        String TITLE        = "title";
        String DATE         = "date";
        String RESULT       = "result";
        String PLACE        = "place";
        String EVENTS       = "events";
        String DESCRIPTION  = "description";

        ArrayList<Objects.CategoryEvents> lista     = new ArrayList<Objects.CategoryEvents>();
        // Working list for the category being read. It is replaced after each category is built.
        ArrayList<Objects.EventObj> list            = new ArrayList<Objects.EventObj>();

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);

        // Categories come out in whatever order jObj.keys() yields, and this method does no
        // sorting.
        Iterator<?> keys = jObj.keys();
        while(keys.hasNext()){
            String currentKey           = (String)keys.next();
            JSONObject currentCategory  = jObj.getJSONObject(currentKey);
            // Every category must have an events array, or getJSONArray throws JSONException and
            // the whole parse fails.
            JSONArray jArr              = currentCategory.getJSONArray(EVENTS);
            for(int i = 0; i < jArr.length(); i++){
                // The colour is read from currentCategory, not from the event, so every event in a
                // category carries the same colour string.
                Objects.EventObj eventObj = new Objects.EventObj(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), TITLE), ifExist.VariableString(jArr.getJSONObject(i), DATE), ifExist.VariableString(jArr.getJSONObject(i), PLACE),
                                                                        ifExist.VariableString(currentCategory, COLOR), ifExist.VariableString(jArr.getJSONObject(i), DESCRIPTION));
                list.add(eventObj);
            }
            Objects.CategoryEvents category = new Objects.CategoryEvents(list, ifExist.VariableString(currentCategory, COLOR), currentKey);
            // A new list is started instead of clearing the old one. That way the next category
            // never changes the list already handed to the CategoryEvents constructor, whether or
            // not the constructor copies it.
            list        = new ArrayList<Objects.EventObj>();
            lista.add(category);
        }
        return lista;
    }

    /**
     * social is the only boolean field and defaults to false. The profile image comes from the
     * image key, held in the FILE constant. The constructor takes dob and gender before social,
     * not in the order the constants are declared.
     */
    public Objects.CustomerProfile getCustomerResponse(String response)throws JSONException{
        String NAME         = "name";
        String SURNAME      = "surname";
        String NICKNAME     = "nickname";
        String SOCIAL       = "social";
        String DOB          = "dob";
        String GENDER       = "gender";
        String NATIONALITY  = "nationality";
        String EMAIL        = "email";
        String RESULT       = "result";
        String FILE         = "image";

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        Objects.CustomerProfile item = new Objects.CustomerProfile(ifExist.VariableString(jObj, NAME), ifExist.VariableString(jObj, SURNAME), ifExist.VariableString(jObj, NICKNAME), ifExist.VariableString(jObj, DOB), ifExist.VariableString(jObj, GENDER), ifExist.VariableBoolean(jObj, SOCIAL),
                                                                    ifExist.VariableString(jObj, FILE), ifExist.VariableString(jObj, NATIONALITY), ifExist.VariableString(jObj, EMAIL));
        return item;
    }

    /**
     * Returns true only when result.nor reads as the integer 0. A missing nor yields -1 from
     * VariableInteger and so gives false, and a response without a result object throws
     * JSONException.
     */
    public boolean didLogout(String response) throws JSONException{
        String NOR      = "nor";
        String RESULT   = "result";

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        return ifExist.VariableInteger(jObj, NOR) == 0;
    }

    /**
     * Unlike the other category parsers, this one accepts a result that is absent or is not an
     * object, and returns an empty list in that case.
     */
    public ArrayList<Objects.MessageMyCategory> getMyMessagesResponse(String response) throws JSONException{
        String ID                   = "id";
        String INCOMING             = "incoming";
        String MESSAGE              = "message";
        String MESSAGES             = "messages";
        String RECEIVED_AT          = "receivedAt";
        String STATUS_ON_RECEIVER   = "statusOnReceiver";
        String RESULT               = "result";

        ArrayList<Objects.MessageMyCategory> list   = new ArrayList<Objects.MessageMyCategory>();
        ArrayList<Objects.MessageMyItem> listOfMessages    = new ArrayList<Objects.MessageMyItem>();

        JSONObject responseJSON = new JSONObject(response);
        // optJSONObject returns null for a missing key or a non-object value, so a result sent as
        // an array gives an empty list instead of an exception.
        if(responseJSON.optJSONObject(RESULT) != null) {
            JSONObject jObj = responseJSON.getJSONObject(RESULT);
            Iterator<?> keys = jObj.keys();
            while (keys.hasNext()) {
                String currentKey = (String) keys.next();
                JSONObject currentCategory = jObj.getJSONObject(currentKey);
                JSONArray jArr = currentCategory.getJSONArray(MESSAGES);
                for (int i = 0; i < jArr.length(); i++) {
                    // incoming defaults to false when absent. The other message fields default to
                    // empty strings.
                    Objects.MessageMyItem item = new Objects.MessageMyItem(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableBoolean(jArr.getJSONObject(i), INCOMING), ifExist.VariableString(jArr.getJSONObject(i), MESSAGE),
                            ifExist.VariableString(jArr.getJSONObject(i), RECEIVED_AT), ifExist.VariableString(jArr.getJSONObject(i), STATUS_ON_RECEIVER));
                    listOfMessages.add(item);
                }
                // The category's id is read from the category object itself, while its display
                // name is the key it was stored under.
                Objects.MessageMyCategory category = new Objects.MessageMyCategory(ifExist.VariableString(currentCategory, ID), listOfMessages, currentKey);
                list.add(category);
                // Replaced rather than cleared, so the list already given to this
                // MessageMyCategory is not filled with the next category's messages.
                listOfMessages = new ArrayList<Objects.MessageMyItem>();
            }
        }
        return list;
    }

    /**
     * Builds question categories from an object keyed by category name. Questions within each
     * category are sorted by ordering, then the categories themselves are sorted by their own
     * ordering.
     */
    public ArrayList<Objects.QuestionCategory> getFeedbackQuestionsResponse(String response) throws JSONException{
        String ID       = "id";
        String TYPEOF   = "typeof";
        String ORDERING = "ordering";
        String QUESTION = "question";
        String REQUIRED = "required";
        String QUESTIONS= "questions";
        String RESULT   = "result";

        ArrayList<Objects.QuestionCategory> list    = new ArrayList<Objects.QuestionCategory>();
        ArrayList<Objects.Question> listOfQuestions = new ArrayList<Objects.Question>();

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        Iterator<?> keys        = jObj.keys();
        while(keys.hasNext()){
            String currentKey           = (String)keys.next();
            JSONObject currentCategory  = jObj.getJSONObject(currentKey);
            JSONArray jArr              = currentCategory.getJSONArray(QUESTIONS);
            for(int i = 0; i < jArr.length(); i++){
                // A missing or empty ordering becomes 9999, so such a question sorts after any
                // question whose ordering is below 9999.
                Objects.Question item = new Objects.Question(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), QUESTION), ifExist.VariableString(jArr.getJSONObject(i), TYPEOF),
                                                                        ifExist.VariableString(jArr.getJSONObject(i), REQUIRED), ifExist.VariableIntegerOrdering(jArr.getJSONObject(i), ORDERING));
                listOfQuestions.add(item);
            }
            // The sort runs before the list is given to QuestionCategory, so each category holds
            // its questions in ascending order. Example: orderings 2, missing and 1 come out as 1,
            // 2, 9999.
            sortQuestionListByOrdering(listOfQuestions);
            // The category's own ordering is read from the category object and gets the same 9999
            // default, which is what sortCategoryListByOrdering later uses.
            Objects.QuestionCategory category = new Objects.QuestionCategory(listOfQuestions, ifExist.VariableIntegerOrdering(currentCategory,ORDERING), currentKey);
            listOfQuestions                   = new ArrayList<Objects.Question>();
            list.add(category);
        }
        // Categories are sorted only after all of them are built. Because Collections.sort is
        // stable, two categories with the same ordering keep the order in which their keys were
        // iterated.
        sortCategoryListByOrdering(list);
        return list;
    }

    /**
     * Sorts the list in place by ascending ordering and returns nothing. Collections.sort is
     * stable, so questions with equal orderings keep their parse order.
     */
    private void sortQuestionListByOrdering(ArrayList<Objects.Question> list) {
        Collections.sort(list, new Comparator<Objects.Question>() {
            @Override
            public int compare(Objects.Question lhs, Objects.Question rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    /**
     * Applies the same ascending, stable, in-place sort to the question categories.
     */
    private void sortCategoryListByOrdering(ArrayList<Objects.QuestionCategory> list) {
        Collections.sort(list, new Comparator<Objects.QuestionCategory>() {
            @Override
            public int compare(Objects.QuestionCategory lhs, Objects.QuestionCategory rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    /**
     * Same keyed-category shape as the feedback questions, with a facilities array per category.
     * Each category also carries its own image and ordering, and both levels are sorted by
     * ascending ordering before the list is returned.
     */
    public ArrayList<Objects.FacilityCategory> getFacilitiesResponse(String response) throws JSONException{
        String  ID              = "id";
        String  PRICE           = "price";
        String  IMAGE           = "image";
        String  DESCRIPTION     = "description";
        String  NAME            = "name";
        String  ORDERING        = "ordering";
        String  FACILITIES      = "facilities";
        String  MAXPEOPLE       = "maxPeople";
        String  RESULT          = "result";

        ArrayList<Objects.FacilityCategory> list    = new ArrayList<Objects.FacilityCategory>();
        ArrayList<Objects.FacilityItem> listOfFacilities  = new ArrayList<Objects.FacilityItem>();

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        Iterator<?> keys        = jObj.keys();
        while(keys.hasNext()){
            String currentKey           = (String)keys.next();
            JSONObject currentCategory  = jObj.getJSONObject(currentKey);
            JSONArray jArr              = currentCategory.getJSONArray(FACILITIES);
            for(int i = 0; i < jArr.length(); i++){
                // price and maxPeople are kept as strings. ordering goes through
                // VariableIntegerOrdering, so a missing one becomes 9999 and that facility sorts
                // last.
                Objects.FacilityItem item = new Objects.FacilityItem(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), NAME), ifExist.VariableString(jArr.getJSONObject(i), DESCRIPTION),
                                                                    ifExist.VariableString(jArr.getJSONObject(i), PRICE), ifExist.VariableString(jArr.getJSONObject(i), IMAGE), ifExist.VariableString(jArr.getJSONObject(i), MAXPEOPLE),
                                                                        ifExist.VariableIntegerOrdering(jArr.getJSONObject(i), ORDERING));
                listOfFacilities.add(item);
            }
            // Sorted before the list goes to FacilityCategory, so each category is built with its
            // items already in order.
            sortListFacilityItemByOrdering(listOfFacilities);
            Objects.FacilityCategory category = new Objects.FacilityCategory(ifExist.VariableString(currentCategory, IMAGE), listOfFacilities, ifExist.VariableIntegerOrdering(currentCategory, ORDERING), currentKey);
            // A new list is started so the next category's items are not added to the list this
            // category was built with.
            listOfFacilities                  = new ArrayList<Objects.FacilityItem>();
            list.add(category);
        }
        sortListFacilityCategoryByOrdering(list);
        return list;
    }

    /**
     * Here result is a plain array of values. Each element is read with getString and kept in the
     * server's order, and an empty array gives an empty list.
     */
    public ArrayList<String> getTimetableResponse(String response) throws JSONException{
        String RESULT = "result";

        ArrayList<String> list      = new ArrayList<String>();

        JSONObject responseJSON     = new JSONObject(response);
        JSONArray jArr              = responseJSON.getJSONArray(RESULT);
        for(int i=0; i<jArr.length(); i++){
            list.add(jArr.getString(i));
        }

        return list;
    }

    /**
     * Orders the facility categories by ascending ordering. It is called once, after every
     * category has been built.
     */
    private void sortListFacilityCategoryByOrdering(ArrayList<Objects.FacilityCategory> list) {
        Collections.sort(list, new Comparator<Objects.FacilityCategory>() {
            @Override
            public int compare(Objects.FacilityCategory lhs, Objects.FacilityCategory rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    /**
     * Orders the items of one facility category. It is called for each category before that
     * category's list is handed to FacilityCategory.
     */
    private void sortListFacilityItemByOrdering(ArrayList<Objects.FacilityItem> list) {
        Collections.sort(list, new Comparator<Objects.FacilityItem>() {
            @Override
            public int compare(Objects.FacilityItem lhs, Objects.FacilityItem rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    // Parses parent categories -> categories -> food items (with their characteristics and related ids), each level sorted by ordering
    public Objects.FoodShowItem getFoodResponse(String response)throws JSONException{
        // result must be an array of parent categories. Each parent needs a categories array, each
        // category a food array, and each food item relatedFood, relatedLiquid and foodChar
        // arrays; if any of these is missing, getJSONArray throws JSONException and no partial
        // result is returned.
        String RESULT               = "result";
        String ORDERING             = "ordering";
        String ID                   = "id";
        String PATH                 = "path";
        String NAME                 = "name";
        String PATHIPAD             = "pathIpad";
        String SALE                 = "sale";
        String PREORDERMESSAGE      = "preorderMessage";
        String PREORDER             = "preorder";
        String GLUTENFREE           = "glutenFree";
        String CATEGORIES           = "categories";
        String FOOD                 = "food";
        String KOSHER               = "kosher";
        String VEGETERIAN           = "vegeterian";
        String DAIRY                = "dairy";
        String SHELFISH             = "shelfish";
        String HALAL                = "halal";
        String TREENUTS             = "treenuts";
        String WHEAT                = "wheat";
        String FAT                  = "fat";
        String EGG                  = "egg";
        String IS_LIQUID            = "isLiquid";
        String SOY                  = "soy";
        String SEAFOOD              = "seafood";
        String PEANUTS              = "peanuts";
        String CHEF                 = "chef";
        String PRICE                = "price";
        String SOMELIER             = "somelier";
        String DESCRIPTION          = "description";
        String RELATEDFOOD          = "relatedFood";
        String RELATEDLIQUID        = "relatedLiquid";
        String FOODCHAR             = "foodChar";
        String VALUES               = "values";
        String REQUIRED             = "required";
        String MULTIVALUE           = "multiValue";
        String NOPRICESALE          = "noSalePrice";

        // Working lists, one per nesting level. Each one is filled, passed to its owner's
        // constructor, and then replaced with a new list.
        ArrayList<Objects.FoodParentCategory> list          = new ArrayList<Objects.FoodParentCategory>();
        ArrayList<Objects.FoodChar> listFoodChar            = new ArrayList<Objects.FoodChar>();
        ArrayList<Objects.FoodItem> listFoodItem            = new ArrayList<Objects.FoodItem>();
        ArrayList<Objects.FoodCategory> listFoodCategory    = new ArrayList<Objects.FoodCategory>();
        // Given a new list for each food item inside the loop, so they need no starting value.
        ArrayList<Integer> listIdRelatedLiquid;
        ArrayList<Integer> listIdRelatedFood;
        ArrayList<String> listIdFoodCharValues;

        JSONObject responseJSON     = new JSONObject(response);
        JSONArray jArr              = responseJSON.getJSONArray(RESULT);
        for(int i = 0; i < jArr.length(); i++){
            JSONArray jArrCategories = jArr.getJSONObject(i).getJSONArray(CATEGORIES);
            for(int l = 0; l < jArrCategories.length(); l++){
                JSONArray jArrFood                  = jArrCategories.getJSONObject(l).getJSONArray(FOOD);
                for(int o = 0; o < jArrFood.length(); o++){
                    // Related ids are read with getInt, so each element must be readable as an int
                    // or getInt throws. For example, [4, 9] gives a list holding 4 and 9.
                    JSONArray jArrRelatedFood       = jArrFood.getJSONObject(o).getJSONArray(RELATEDFOOD);
                    listIdRelatedFood               = new ArrayList<Integer>();
                    for(int z = 0; z < jArrRelatedFood.length(); z++){
                        listIdRelatedFood.add(jArrRelatedFood.getInt(z));
                    }
                    JSONArray jArrRelatedLiquid     = jArrFood.getJSONObject(o).getJSONArray(RELATEDLIQUID);
                    listIdRelatedLiquid             = new ArrayList<Integer>();
                    for(int k = 0; k < jArrRelatedLiquid.length(); k++){
                        listIdRelatedLiquid.add(jArrRelatedLiquid.getInt(k));
                    }
                    JSONArray jArrFoodChar          = jArrFood.getJSONObject(o).getJSONArray(FOODCHAR);
                    // Each characteristic contributes its values array as strings, plus the
                    // required and multiValue flags, which default to false when absent.
                    for(int a = 0; a < jArrFoodChar.length(); a++){
                        JSONArray jArrFoodCharValues    = jArrFoodChar.getJSONObject(a).getJSONArray(VALUES);
                        listIdFoodCharValues            = new ArrayList<String>();
                        for(int b = 0; b < jArrFoodCharValues.length(); b++){
                            listIdFoodCharValues.add(jArrFoodCharValues.getString(b));
                        }
                        Objects.FoodChar foodChar = new Objects.FoodChar(ifExist.VariableString(jArrFoodChar.getJSONObject(a), ID), ifExist.VariableString(jArrFoodChar.getJSONObject(a), NAME), listIdFoodCharValues,
                                                        ifExist.VariableBoolean(jArrFoodChar.getJSONObject(a), REQUIRED), ifExist.VariableBoolean(jArrFoodChar.getJSONObject(a), MULTIVALUE));
                        // listFoodChar collects the characteristics of the food item being read
                        // and is handed to that item's constructor below.
                        listFoodChar.add(foodChar);
                    }
                    // Every dietary flag defaults to false when absent. fat, path, sale, preorder,
                    // pathIpad and noSalePrice stay strings, and ordering defaults to 9999. The
                    // literal 0 and "" near the end are passed for every item and are not read
                    // from the response.
                    Objects.FoodItem foodItem = new Objects.FoodItem(ifExist.VariableString(jArrFood.getJSONObject(o), ID), ifExist.VariableString(jArrFood.getJSONObject(o), NAME), ifExist.VariableString(jArrFood.getJSONObject(o), PRICE), ifExist.VariableString(jArrFood.getJSONObject(o), DESCRIPTION),
                                                                         ifExist.VariableBoolean(jArrFood.getJSONObject(o), VEGETERIAN), ifExist.VariableBoolean(jArrFood.getJSONObject(o), HALAL),
                                                                            ifExist.VariableBoolean(jArrFood.getJSONObject(o), KOSHER), ifExist.VariableBoolean(jArrFood.getJSONObject(o), CHEF),
                                                                                 ifExist.VariableBoolean(jArrFood.getJSONObject(o), SOMELIER), ifExist.VariableBoolean(jArrFood.getJSONObject(o), DAIRY),
                                                                                    ifExist.VariableBoolean(jArrFood.getJSONObject(o), EGG), ifExist.VariableBoolean(jArrFood.getJSONObject(o), SHELFISH),
                                                                                        ifExist.VariableBoolean(jArrFood.getJSONObject(o), SEAFOOD), ifExist.VariableBoolean(jArrFood.getJSONObject(o), TREENUTS),
                                                                                            ifExist.VariableBoolean(jArrFood.getJSONObject(o), SOY), ifExist.VariableBoolean(jArrFood.getJSONObject(o), WHEAT),
                                                                                                ifExist.VariableBoolean(jArrFood.getJSONObject(o), PEANUTS), ifExist.VariableString(jArrFood.getJSONObject(o), FAT),
                                                                                                    ifExist.VariableBoolean(jArrFood.getJSONObject(o), IS_LIQUID), ifExist.VariableString(jArrFood.getJSONObject(o), PATH), ifExist.VariableIntegerOrdering(jArrFood.getJSONObject(o), ORDERING),
                                                                                                        listFoodChar, listIdRelatedLiquid, listIdRelatedFood, ifExist.VariableString(jArrFood.getJSONObject(o), SALE),
                                                                                                            ifExist.VariableBoolean(jArrFood.getJSONObject(o), GLUTENFREE), ifExist.VariableString(jArrFood.getJSONObject(o), PREORDER),
                                                                                                                ifExist.VariableString(jArrFood.getJSONObject(o), PATHIPAD),0, "", ifExist.VariableString(jArrFood.getJSONObject(o), NOPRICESALE));
                    listFoodItem.add(foodItem);
                    // Fresh lists give the next food item no leftover characteristics or related
                    // ids and leave the ones handed to this FoodItem untouched.
                    // listIdRelatedLiquid has no reset here because it is reassigned at the start
                    // of each item.
                    listIdFoodCharValues    = new ArrayList<String>();
                    listIdRelatedFood       = new ArrayList<Integer>();
                    listFoodChar            = new ArrayList<Objects.FoodChar>();
                }
                // Items are sorted within their category before the category is built, so each
                // FoodCategory receives them in ascending ordering.
                sortListFoodItemByOrdering(listFoodItem);
                // The category's name, path, ordering, id, pathIpad and sale are read from its own
                // JSON object. Unlike the food items, an absent ordering here also falls back to
                // 9999.
                Objects.FoodCategory foodCategory = new Objects.FoodCategory(ifExist.VariableString(jArrCategories.getJSONObject(l), NAME), ifExist.VariableString(jArrCategories.getJSONObject(l), PATH), ifExist.VariableIntegerOrdering(jArrCategories.getJSONObject(l), ORDERING), ifExist.VariableString(jArrCategories.getJSONObject(l), ID),
                                                                                listFoodItem, ifExist.VariableString(jArrCategories.getJSONObject(l), PATHIPAD), ifExist.VariableString(jArrCategories.getJSONObject(l), SALE));
                listFoodCategory.add(foodCategory);
                listFoodItem = new ArrayList<Objects.FoodItem>();
            }
            // Categories are sorted within their parent before the parent is built.
            sortListFoodCategoryByOrdering(listFoodCategory);
            // Parent fields are read from the top-level array element. The constructor takes path
            // before name, while FoodCategory takes name first, so each call's argument order must
            // match its own constructor.
            Objects.FoodParentCategory foodParentCategory = new Objects.FoodParentCategory(ifExist.VariableString(jArr.getJSONObject(i), PATH), ifExist.VariableString(jArr.getJSONObject(i), NAME), ifExist.VariableIntegerOrdering(jArr.getJSONObject(i), ORDERING), ifExist.VariableString(jArr.getJSONObject(i), ID),
                                                                                        listFoodCategory, ifExist.VariableString(jArr.getJSONObject(i), PATHIPAD), ifExist.VariableString(jArr.getJSONObject(i), SALE));
            list.add(foodParentCategory);
            listFoodCategory = new ArrayList<Objects.FoodCategory>();
        }
        // Parents are sorted last, so the returned structure is ordered by ascending ordering at
        // all three levels.
        sortListParentCategoryByOrdering(list);

        // preorderMessage is read from the top level of the response, beside result, and defaults
        // to an empty string.
        Objects.FoodShowItem finalItem = new Objects.FoodShowItem(list, ifExist.VariableString(responseJSON, PREORDERMESSAGE));
        listFoodCategory = new ArrayList<Objects.FoodCategory>();
        return finalItem;
    }

    /**
     * Stable, ascending, in-place sort of one category's food items by ordering.
     */
    private void sortListFoodItemByOrdering(ArrayList<Objects.FoodItem> list) {
        Collections.sort(list, new Comparator<Objects.FoodItem>() {
            @Override
            public int compare(Objects.FoodItem lhs, Objects.FoodItem rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    /**
     * Stable, ascending, in-place sort of one parent's categories by ordering.
     */
    private void sortListFoodCategoryByOrdering(ArrayList<Objects.FoodCategory> list) {
        Collections.sort(list, new Comparator<Objects.FoodCategory>() {
            @Override
            public int compare(Objects.FoodCategory lhs, Objects.FoodCategory rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    /**
     * Stable, ascending, in-place sort of the parent categories by ordering. Items with the same
     * ordering keep their array order.
     */
    private void sortListParentCategoryByOrdering(ArrayList<Objects.FoodParentCategory> list) {
        Collections.sort(list, new Comparator<Objects.FoodParentCategory>() {
            @Override
            public int compare(Objects.FoodParentCategory lhs, Objects.FoodParentCategory rhs) {
                return lhs.ordering.compareTo(rhs.ordering);
            }
        });
    }

    /**
     * Here result is an object keyed by category name, with a dreams array per category. Items and
     * categories keep their iteration order, since no sorting is done.
     */
    public ArrayList<Objects.TailorCategory> getTailorItemsResponse(String response) throws JSONException{
        String  PATH        = "path";
        String  DREAMS      = "dreams";
        String  ID          = "id";
        String  NAME        = "name";
        String  DESCRIPTION = "description";
        String  PRICE       = "price";
        String  RESULT      = "result";

        ArrayList<Objects.TailorItem> listItems         = new ArrayList<Objects.TailorItem>();
        ArrayList<Objects.TailorCategory> list          = new ArrayList<Objects.TailorCategory>();

        JSONObject responseJSON = new JSONObject(response);
        JSONObject jObj         = responseJSON.getJSONObject(RESULT);
        Iterator<?> keys        = jObj.keys();
        while(keys.hasNext()){
            String currentKey           = (String)keys.next();
            JSONObject currentCategory  = jObj.getJSONObject(currentKey);
            JSONArray jArr              = currentCategory.getJSONArray(DREAMS);
            for(int i = 0; i < jArr.length(); i++){
                // The item price stays a string. The trailing 0 is a literal passed for every item
                // and is not read from the response.
                Objects.TailorItem item = new Objects.TailorItem(ifExist.VariableString(jArr.getJSONObject(i), ID), ifExist.VariableString(jArr.getJSONObject(i), NAME), ifExist.VariableString(jArr.getJSONObject(i), DESCRIPTION),
                                                                        ifExist.VariableString(jArr.getJSONObject(i), PRICE),0);
                listItems.add(item);
            }
            // The category price is read as a double and becomes 0 when absent, unlike the item
            // prices, which are strings that default to empty.
            Objects.TailorCategory category = new Objects.TailorCategory(ifExist.VariableString(currentCategory, PATH), listItems, ifExist.VariableString(currentCategory, DESCRIPTION), ifExist.VariableDouble(currentCategory, PRICE),
                                                                                currentKey);
            list.add(category);
            // Replaced after each category so the list given to TailorCategory is not extended
            // with the next category's items.
            listItems                       = new ArrayList<Objects.TailorItem>();
        }
        return list;
    }

    /**
     * Static lookups that return a fixed default when the key is absent: an empty string, -1, 0,
     * 9999 or false. A key that is present but holds an unreadable type still reaches the org.json
     * getter, which throws JSONException. Callers cannot tell an absent key from one that actually
     * holds the default value.
     */
    public static class ifExist{
        /**
         * For example, on {"title":"Spa"} the tag title gives "Spa", and the tag url gives "".
         */
        public static String VariableString(JSONObject jObj, String tag) throws JSONException{
            return jObj.has(tag) ? jObj.getString(tag) : "";
        }

        /**
         * -1 marks absence. didLogout relies on this default being different from 0.
         */
        public static int VariableInteger(JSONObject jObj, String tag) throws JSONException{
            return jObj.has(tag) ? jObj.getInt(tag) : -1;
        }

        /**
         * With 0 as the default, a missing price reads the same as a zero price.
         */
        public static double VariableDouble(JSONObject jObj, String tag) throws JSONException{
            return jObj.has(tag) ? jObj.getDouble(tag) : 0;
        }

        // a missing or empty ordering sorts last
        public static int VariableIntegerOrdering(JSONObject jObj, String tag) throws JSONException{
            // Both checks are needed: has(tag) covers the missing key, and the empty-string test
            // keeps "" away from getInt, which would throw on it. So {"ordering":""} yields 9999,
            // and an item whose ordering reads as 5 still sorts before it.
            return (jObj.has(tag) && !jObj.getString(tag).equalsIgnoreCase(""))? jObj.getInt(tag) : 9999;
        }

        public static boolean VariableBoolean(JSONObject jObj, String tag) throws JSONException{
            // An absent flag reads as false, so an allergen or dietary flag missing from a food
            // item is treated as not set.
            return jObj.has(tag)? jObj.getBoolean(tag) : false;
        }
    }
}
