/*
 * Builds the JSON bodies for the app's guest, messaging, order, registration and analytics
 * requests. Most methods copy their arguments under fixed key names into a new JSONObject and
 * return it; the class keeps no fields, so calls do not affect one another. The analytics methods
 * work differently: createNewAnalyticsObject starts an object holding an empty "events" array,
 * addScreenOnAnalyticsObject appends to that array, and getAnalyticsRequest adds the token, each
 * one changing and returning the object it was given. A few builders turn lists into nested
 * arrays, and with org.json a null value passed to put leaves that key out of the body.
 */
package com.selbelio.mHospitality.parsers;

import com.selbelio.mHospitality.Objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequests {


	/**
	 * Every argument is a String stored unchanged, so a null argument yields a body without that
	 * key instead of a JSON null.
	 */
	public JSONObject getPostcardRequest(String to, String from, String postid, String text) throws JSONException {

		final String TO = "to";
		final String FROM = "from";
		final String POSTID = "postid";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(TO, to);
		jObj.put(FROM, from);
		jObj.put(POSTID, postid);
		jObj.put(TEXT, text);

		return jObj;
	}

	/**
	 * The code argument goes under the key "voucher", not "code", which callers reading the server
	 * side should keep in mind.
	 */
	public JSONObject getConsumeRequest(String code) throws JSONException {

		final String VOUCHER = "voucher";
		JSONObject jObj = new JSONObject();

		jObj.put(VOUCHER, code);

		return jObj;
	}

	/**
	 * Needs an object that already holds an "events" array, normally from
	 * createNewAnalyticsObject, because getJSONArray throws JSONException when the key is missing
	 * or is not an array. It changes the given object and returns that same object. For example,
	 * {"events":[]} with id "menu" and time "100" becomes {"events":[{"t":"100","n":"menu"}]}, and
	 * a second call appends a second entry after it.
	 */
	public static JSONObject addScreenOnAnalyticsObject(JSONObject object, String id, String time) throws JSONException {

		final String EVENTS = "events";
		final String T = "t";			//time
		final String N = "n";			//screen id
		JSONObject jObj = new JSONObject();

		jObj.put(T, time);
		jObj.put(N, id);

		object.getJSONArray(EVENTS).put(jObj);
		return object;
	}

	/**
	 * First step of the analytics chain: returns {"events":[]}, which addScreenOnAnalyticsObject
	 * fills and getAnalyticsRequest completes.
	 */
	public static JSONObject createNewAnalyticsObject() throws JSONException {

		final String EVENTS = "events";
		JSONObject jObj = new JSONObject();
		JSONArray events = new JSONArray();

		jObj.put(EVENTS, events);
		return jObj;
	}

	/**
	 * Adds the token to the same object and returns it. A second call replaces the earlier token,
	 * because put overwrites an existing key.
	 */
	public static JSONObject getAnalyticsRequest(JSONObject object, String token) throws JSONException {

		final String TOKEN = "token";

		object.put(TOKEN, token);
		return object;
	}

	/**
	 * Gives the same {"type","text"} shape as getMaintenanceRequest; only the endpoint the caller
	 * sends it to tells the two apart.
	 */
	public JSONObject getAmenitiesRequest(String type, String text) throws JSONException {
		final String TYPE = "type";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(TYPE, type);
		jObj.put(TEXT, text);

		return jObj;
	}

	public JSONObject getMaintenanceRequest(String type, String text) throws JSONException {
		final String TYPE = "type";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(TYPE, type);
		jObj.put(TEXT, text);

		return jObj;
	}

	/**
	 * Cleaning, turndown, wake-up, fast checkout and laundry all build the same {"date","text"}
	 * body, and date is passed through as given with no parsing or formatting here.
	 */
	public JSONObject getCleaningRequest(String date, String text) throws JSONException {
		final String DATE = "date";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(DATE, date);
		jObj.put(TEXT, text);

		return jObj;
	}

	/**
	 * Twelve positional String parameters of the same type means a swapped argument compiles
	 * silently, so keep call sites in this exact order; email is the third parameter but is
	 * written last, and the order of keys has no effect on the JSON.
	 */
	public JSONObject getAutoRegisterRequest(String name, String surname, String email, String dob, String mobile, String nationality, 
			String comments, String voucher, String checkin, String stays, String room, String hotel_id) throws JSONException {

		final String NAME = "name";
		final String SURNAME = "surname";
		final String DOB = "dob";
		final String MOBILE = "mobile";
		final String NATIONALITY = "nationality";
		final String COMMENTS = "comments";
		final String VOUCHER = "voucher";
		final String CHECKIN = "checkin";
		final String STAYS = "stays";
		final String ROOM = "room";
		final String HOTEL_ID = "hotel_id";
		final String EMAIL = "email";

		JSONObject jObj = new JSONObject();

		jObj.put(NAME, name);
		jObj.put(SURNAME, surname);
		jObj.put(DOB, dob);
		jObj.put(MOBILE, mobile);
		jObj.put(NATIONALITY, nationality);
		jObj.put(COMMENTS, comments);
		jObj.put(VOUCHER, voucher);
		jObj.put(CHECKIN, checkin);
		jObj.put(STAYS, stays);
		jObj.put(ROOM, room);
		jObj.put(HOTEL_ID, hotel_id);
		jObj.put(EMAIL, email);

		return jObj;
	}

	public JSONObject getTurndownRequest(String date, String text) throws JSONException {
		final String DATE = "date";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(DATE, date);
		jObj.put(TEXT, text);

		return jObj;
	}

	public JSONObject getWakeupRequest(String date, String text) throws JSONException {
		final String DATE = "date";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(DATE, date);
		jObj.put(TEXT, text);

		return jObj;
	}

	public JSONObject getFastCheckoutRequest(String date, String text) throws JSONException {
		final String DATE = "date";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(DATE, date);
		jObj.put(TEXT, text);

		return jObj;
	}

	/**
	 * Same date and text body as the other service requests, plus "valetcode".
	 */
	public JSONObject getValetParkingRequest(String date, String text, String valetcode) throws JSONException {
		final String DATE = "date";
		final String TEXT = "text";
		final String VALETCODE = "valetcode";

		JSONObject jObj = new JSONObject();

		jObj.put(DATE, date);
		jObj.put(TEXT, text);
		jObj.put(VALETCODE, valetcode);

		return jObj;
	}

	public JSONObject getLaundryRequest(String date, String text) throws JSONException {
		final String DATE = "date";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(DATE, date);
		jObj.put(TEXT, text);

		return jObj;
	}

	/**
	 * The Java parameter flightAt keeps its camelCase in the key "flightAt", unlike most other
	 * keys in this class, which are lower case.
	 */
	public JSONObject getLostItemsRequest(String name, String baggage, String flight, String flightAt) throws JSONException {
		final String NAME = "name";
		final String BAGGAGE = "baggage";
		final String FLIGHT = "flight";
		final String FLIGHTAT = "flightAt";

		JSONObject jObj = new JSONObject();

		jObj.put(NAME, name);
		jObj.put(BAGGAGE, baggage);
		jObj.put(FLIGHT, flight);
		jObj.put(FLIGHTAT, flightAt);

		return jObj;
	}

	/**
	 * Keys here are camelCase ("executeAt", "requestComment"), so they must match the server's
	 * spelling exactly.
	 */
	public JSONObject getTransportationRequest(String executeAt, String requestComment, String point, String type) throws JSONException {
		final String EXECUTEAT = "executeAt";
		final String REQUESTCOMMENT = "requestComment";
		final String POINT = "point";
		final String TYPE = "type";
		
		JSONObject jObj = new JSONObject();

		jObj.put(EXECUTEAT, executeAt);
		jObj.put(REQUESTCOMMENT, requestComment);
		jObj.put(POINT, point);
		jObj.put(TYPE, type);

		return jObj;
	}

	/**
	 * loose is written as a JSON boolean (true/false), not as a string, while every other value
	 * stays a string.
	 */
	public JSONObject getFindAFlightRequest(String names, String from, String to, String flightAt, boolean loose) throws JSONException {
		final String NAMES = "names";
		final String FROM = "from";
		final String TO = "to";
		final String FLIGHTAT = "flightAt";
		final String LOOSE = "loose";
		
		JSONObject jObj = new JSONObject();

		jObj.put(NAMES, names);
		jObj.put(FROM, from);
		jObj.put(TO, to);
		jObj.put(FLIGHTAT, flightAt);
		jObj.put(LOOSE, loose);

		return jObj;
	}

	/**
	 * social goes out as a JSON boolean; the other five fields stay strings.
	 */
	public JSONObject getCustomerUpdateRequest(String name, String surname, String dob, String gender, boolean social, String nationality)throws JSONException {
		final String NAME = "name";
		final String SURNAME = "surname";
		final String DOB = "dob";
		final String GENDER = "gender";
		final String SOCIAL = "social";
		final String NATIONALITY = "nationality";

		JSONObject jObj = new JSONObject();

		jObj.put(NAME, name);
		jObj.put(SURNAME, surname);
		jObj.put(DOB, dob);
		jObj.put(GENDER, gender);
		jObj.put(SOCIAL, social);
		jObj.put(NATIONALITY, nationality);

		return jObj;
	}

	public JSONObject getRegisterRequest(String name, String surname, String nickname, String password, String email)throws JSONException {
		final String NAME = "name";
		final String SURNAME = "surname";
		final String NICKNAME = "nickname";
		final String PASSWORD = "password";
		final String EMAIL = "email";

		JSONObject jObj = new JSONObject();

		jObj.put(NAME, name);
		jObj.put(SURNAME, surname);
		jObj.put(NICKNAME, nickname);
		jObj.put(PASSWORD, password);
		jObj.put(EMAIL, email);

		return jObj;
	}

	/**
	 * The parameter Mac is stored under the lower-case key "mac", while hotelId, softwareVersion
	 * and hardwareVersion keep their camelCase.
	 */
	public JSONObject getAdvertiseRequest(String device, String devicetoken, String hotelId, String language, String softwareVersion
			, String hardwareVersion, String region, String Mac)throws JSONException {
		final String DEVICE = "device";
		final String DEVICETOKEN = "devicetoken";
		final String HOTELID = "hotelId";
		final String LANGUAGE = "language";
		final String SOFTWAREVERSION = "softwareVersion";
		final String HARDWAREVERSION = "hardwareVersion";
		final String REGION = "region";
		final String MAC = "mac";

		JSONObject jObj = new JSONObject();

		jObj.put(DEVICE, device);
		jObj.put(DEVICETOKEN, devicetoken);
		jObj.put(HOTELID, hotelId);
		jObj.put(LANGUAGE, language);
		jObj.put(SOFTWAREVERSION, softwareVersion);
		jObj.put(HARDWAREVERSION, hardwareVersion);
		jObj.put(REGION, region);
		jObj.put(MAC, Mac);

		return jObj;
	}

	/**
	 * mid is the identifier of the message being replied to and is sent as a string.
	 */
	public JSONObject getMessageReplyeRequest(String text, String mid)throws JSONException {
		final String TEXT = "text";
		final String MID = "mid";

		JSONObject jObj = new JSONObject();

		jObj.put(TEXT, text);
		jObj.put(MID, mid);

		return jObj;
	}

	public JSONObject getMessagesUpdateStatusRequest(String status, String mid)throws JSONException {
		final String STATUS = "status";
		final String MID = "mid";

		JSONObject jObj = new JSONObject();

		jObj.put(STATUS, status);
		jObj.put(MID, mid);

		return jObj;
	}

	/**
	 * Body has the single key "categoryId", used to update the status of messages in one category
	 * instead of one message by mid.
	 */
	public JSONObject getMessagesUpdateStatusOnCategoryRequest(String categoryId)throws JSONException {
		final String CATEGORYID = "categoryId";

		JSONObject jObj = new JSONObject();
		jObj.put(CATEGORYID, categoryId);

		return jObj;
	}

	/**
	 * Each id is wrapped in its own object, so [3, 7] becomes {"mids":[{"id":3},{"id":7}]}; an
	 * empty list still sends "mids" as []. A null entry drops the "id" key and leaves {} in the
	 * array, and a null list throws NullPointerException at size().
	 */
	public JSONObject getDeleteMessagesRequest(ArrayList<Integer> mid) throws JSONException {
		final String MIDS = "mids";
		final String ID = "id";

		JSONObject jObj = new JSONObject();
		JSONArray jArr = new JSONArray();

		for(int i = 0; i < mid.size(); i++) {
			JSONObject object = new JSONObject();
			object.put(ID, mid.get(i));
			jArr.put(object);
		}
		jObj.put(MIDS, jArr);

		return jObj;
	}

	/**
	 * category picks the hotel department that receives the message;
	 * getSendMessageROOM_ROOMRequest uses "toroom" instead.
	 */
	public JSONObject getSendMessageROOM_HOTELRequest(String text, String category)throws JSONException {
		final String TEXT = "text";
		final String CATEGORY = "category";

		JSONObject jObj = new JSONObject();

		jObj.put(TEXT, text);
		jObj.put(CATEGORY, category);

		return jObj;
	}

	public JSONObject getSendMessageROOM_ROOMRequest(String toroom, String text)throws JSONException {
		final String TOROOM = "toroom";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();

		jObj.put(TOROOM, toroom);
		jObj.put(TEXT, text);

		return jObj;
	}

	/**
	 * Each answer becomes {"answer":…, "id":…} in list order under "answers"; an empty list sends
	 * "answers": [].
	 */
	public JSONObject getFeedbackReplyV2Request(ArrayList<Objects.Answer> answers)throws JSONException {
		final String ANSWERS = "answers";
		final String ANSWER = "answer";
		final String ID = "id";

		JSONObject jObj = new JSONObject();
		JSONArray jArr = new JSONArray();

		for(int i = 0; i < answers.size(); i++) {
			JSONObject object = new JSONObject();
			object.put(ANSWER, answers.get(i).answer);
			object.put(ID, answers.get(i).id);
			jArr.put(object);
		}
		jObj.put(ANSWERS, jArr);

		return jObj;
	}

	/**
	 * Plain-text feedback sends only "text", with no per-question ids as in
	 * getFeedbackReplyV2Request.
	 */
	public JSONObject getFeedbackReplyToFreeTextRequest(String text)throws JSONException {
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();
		jObj.put(TEXT, text);

		return jObj;
	}

	public JSONObject getFacilityTimetableRequest(String id, String date)throws JSONException {
		final String ID = "id";
		final String DATE = "date";

		JSONObject jObj = new JSONObject();
		jObj.put(ID, id);
		jObj.put(DATE, date);

		return jObj;
	}

	/**
	 * people is taken as a String, so the count goes out as a JSON string, not as a number.
	 */
	public JSONObject getReservationRequest(String product, String people, String date, String text)throws JSONException {
		final String PRODUCT = "product";
		final String PEOPLE = "people";
		final String DATE = "date";
		final String TEXT = "text";

		JSONObject jObj = new JSONObject();
		jObj.put(PRODUCT, product);
		jObj.put(PEOPLE, people);
		jObj.put(DATE, date);
		jObj.put(TEXT, text);

		return jObj;
	}

	public JSONObject getRoomServiceProductsRequest(String date, String language)throws JSONException {
		final String DATE = "date";
		final String LANGUAGE = "language";

		JSONObject jObj = new JSONObject();
		jObj.put(DATE, date);
		jObj.put(LANGUAGE, language);

		return jObj;
	}

	/**
	 * The date argument is sent under the key "datetime", and "comments" shows up at two levels:
	 * once for the whole order and once inside each item.
	 */
	public JSONObject getRoomServiceRequest(String date, String comments, ArrayList<Objects.FoodItem> order)throws JSONException {

		final String DATETIME = "datetime";
		final String COMMENTS = "comments";
		final String ORDER = "order";

		final String ID = "id";
		final String QUANTITY = "quantity";
		final String FOODCHAR = "foodchar";

		final String VALUES = "values";

		JSONObject jObj = new JSONObject();
		JSONArray jArr = new JSONArray();

		// Builds one object per food item in list order:
		// {"id","comments","quantity","foodchar":[…]}. order and each item's foodChar must not be
		// null, because the for-each loops dereference them.
		for(Objects.FoodItem item : order) {
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			object.put(ID, item.id);
			object.put(COMMENTS, item.comments);
			object.put(QUANTITY, item.quantity);

			// Each characteristic becomes {"id":…, "values":[…]}; an item with no characteristics
			// still gets "foodchar": [].
			for(Objects.FoodChar foodChar : item.foodChar) {
				JSONObject objectFoodChar = new JSONObject();
				JSONArray arrayValues = new JSONArray();

				objectFoodChar.put(ID, foodChar.id);
				// Values are copied in order as plain strings. For example, values ["large","no
				// ice"] give "values":["large","no ice"].
				for(String values : foodChar.values) {
					arrayValues.put(values);
				}
				objectFoodChar.put(VALUES, arrayValues);

				array.put(objectFoodChar);
			}
			object.put(FOODCHAR, array);
			jArr.put(object);
		}

		// Top-level keys are added after the loop, but key order in a JSONObject has no effect on
		// the JSON it sends.
		jObj.put(DATETIME, date);
		jObj.put(COMMENTS, comments);
		jObj.put(ORDER, jArr);

		return jObj;
	}

	/**
	 * Each item gives {"id","quantity"} with no per-item comments, unlike room service; the single
	 * free-text note goes at the top level under "text".
	 */
	public JSONObject getTailorMadeRequest(String text, ArrayList<Objects.TailorItem> orders)throws JSONException {
		final String TEXT = "text";
		final String ORDER = "order";
		final String ID = "id";
		final String QUANTITY = "quantity";

		JSONObject jObj = new JSONObject();

		JSONArray jArr = new JSONArray();

		for(Objects.TailorItem item : orders) {
			JSONObject object = new JSONObject();
			object.put(ID, item.id);
			object.put(QUANTITY, item.quantity);
			jArr.put(object);
		}
		jObj.put(ORDER, jArr);
		jObj.put(TEXT, text);
		return jObj;
	}

}
