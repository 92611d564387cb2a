package com.selbelio.mHospitality;

import java.util.ArrayList;

/**
 * Static nested value holders, creatable without an Objects instance. Constructors store arguments
 * as given and check nothing, so any non-primitive field may be null or empty.
 */
public class Objects {
	
	public static class Advertise {

		public String device;
		public String devicetoken;
		public String hotelId;
		public String language;
		public String softwareVersion;
		public String hardwareVersion;
		public String region;
		public String Mac;
		public Advertise(String device, String devicetoken, String hotelId,
				String language, String softwareVersion,
				String hardwareVersion, String region, String mac) {
			super();
			this.device = device;
			this.devicetoken = devicetoken;
			this.hotelId = hotelId;
			this.language = language;
			this.softwareVersion = softwareVersion;
			this.hardwareVersion = hardwareVersion;
			this.region = region;
			// No this. is needed here because the field Mac and the parameter mac differ in case,
			// so Mac refers to the field.
			Mac = mac;
		}
	
	}

	public static class Answer {

		public String id;
		public String answer;

		public Answer(String id, String answer) {
			super();
			this.id = id;
			this.answer = answer;
		}

	}

	/**
	 * All seven parameters are Strings and set by position, so swapping two arguments still
	 * compiles and fills the wrong fields.
	 */
	public static class Banner {

		public String title;
		/**
		 * The phone and pad layouts each get their own image field.
		 */
		public String image_phone;
		public String image_pad;
		public String redirect;
		public String node;
		public String url;
		public String feedback;

		/**
		 * @param title
		 * @param image_phone
		 * @param image_pad
		 * @param redirect
		 * @param node
		 * @param url
		 * @param feedback
		 */
		public Banner(String title, String image_phone, String image_pad,
				String redirect, String node, String url, String feedback) {
			super();
			this.title = title;
			this.image_phone = image_phone;
			this.image_pad = image_pad;
			this.redirect = redirect;
			this.node = node;
			this.url = url;
			this.feedback = feedback;
		}

	}

	public static class CampainMessageOpen {

		public String nor;
		public String msg;
		public String url;
		public String id;

		/**
		 * @param nor
		 * @param msg
		 * @param url
		 * @param id
		 */
		public CampainMessageOpen(String nor, String msg, String url, String id) {
			super();
			this.nor = nor;
			this.msg = msg;
			this.url = url;
			this.id = id;
		}

	}

	public static class CategoryEvents {

		/**
		 * The caller's list is stored by reference, so later changes the caller makes to it show
		 * up here.
		 */
		public ArrayList<EventObj> events;
		public String color;
		public String title;

		/**
		 * @param events
		 * @param color
		 * @param title
		 */
		public CategoryEvents(ArrayList<EventObj> events, String color,
				String title) {
			super();
			this.events = events;
			this.color = color;
			this.title = title;
		}

	}

	/**
	 * Each holder's fields are public, so any code can change them after construction.
	 */
	public static class Customer {

		public String name;
		public String surname;
		public String dob;
		public String gender;
		/**
		 * A primitive boolean, so it is false by default and can never be null.
		 */
		public boolean social;
		/**
		 * @param name
		 * @param surname
		 * @param dob
		 * @param gender
		 * @param social
		 * @param nationality
		 */
		public Customer(String name, String surname, String dob, String gender,
				boolean social, String nationality) {
			super();
			this.name = name;
			this.surname = surname;
			this.dob = dob;
			this.gender = gender;
			this.social = social;
			// Java sets this field regardless of its declaration sitting below the constructor.
			this.nationality = nationality;
		}

		public String nationality;

	}

	/**
	 * Like Customer, this adds nickname, file and email, and also declares nationality and email
	 * after the constructor.
	 */
	public static class CustomerProfile {

		public String name;
		public String surname;
		public String nickname;
		public String dob;
		public String gender;
		public boolean social;
		public String file;
		/**
		 * @param name
		 * @param surname
		 * @param nickname
		 * @param dob
		 * @param gender
		 * @param social
		 * @param file
		 * @param nationality
		 * @param email
		 */
		public CustomerProfile(String name, String surname, String nickname,
				String dob, String gender, boolean social, String file,
				String nationality, String email) {
			super();
			this.name = name;
			this.surname = surname;
			this.nickname = nickname;
			this.dob = dob;
			this.gender = gender;
			this.social = social;
			this.file = file;
			this.nationality = nationality;
			this.email = email;
		}

		public String nationality;
		public String email;

	}

	public static class Event {

		public String hotelId;
		public String language;

		/**
		 * @param hotelId
		 * @param language
		 */
		public Event(String hotelId, String language) {
			super();
			this.hotelId = hotelId;
			this.language = language;
		}

	}

	/**
	 * The string fields hold whatever text is passed in, and no date parsing happens here.
	 */
	public static class EventObj {

		public String id;
		public String title;
		public String date;
		public String place;
		public String colour;
		public String description;

		/**
		 * @param id
		 * @param title
		 * @param date
		 * @param place
		 * @param colour
		 * @param descprition
		 */
		public EventObj(String id, String title, String date, String place,
				String colour, String descprition) {
			super();
			this.id = id;
			this.title = title;
			this.date = date;
			this.place = place;
			this.colour = colour;
			// The misspelled parameter descprition is what lands in description.
			this.description = descprition;
		}

	}

	public static class FacilityCategory {

		public String image;
		public ArrayList<FacilityItem> facilities;
		/**
		 * This is an Integer field, but the constructor takes an int. A value built here is
		 * therefore never null, while passing a null Integer to the constructor throws
		 * NullPointerException on unboxing.
		 */
		public Integer ordering;
		public String name;

		/**
		 * @param image
		 * @param facilities
		 * @param ordering
		 * @param name
		 */
		public FacilityCategory(String image,
				ArrayList<FacilityItem> facilities, int ordering, String name) {
			super();
			this.image = image;
			this.facilities = facilities;
			this.ordering = ordering;
			this.name = name;
		}

	}

	public static class FacilityItem {

		public String id;
		public String name;
		public String description;
		/**
		 * The price is kept as text, for example "12.50", and nothing here converts it to a
		 * number.
		 */
		public String price;
		public String image;
		public String maxPeople;
		/**
		 * Unlike FacilityCategory, the Integer parameter is stored directly, so this field can be
		 * null. Unboxing a null here throws NullPointerException.
		 */
		public Integer ordering;

		/**
		 * @param id
		 * @param name
		 * @param description
		 * @param price
		 * @param image
		 * @param maxPeople
		 * @param ordering
		 */
		public FacilityItem(String id, String name, String description,
				String price, String image, String maxPeople, Integer ordering) {
			super();
			this.id = id;
			this.name = name;
			this.description = description;
			this.price = price;
			this.image = image;
			this.maxPeople = maxPeople;
			this.ordering = ordering;
		}

	}

	/**
	 * The food list and the ordering Integer are stored as passed. A null list stays null.
	 */
	public static class FoodCategory {

		public String name;
		public String path;
		public Integer ordering;
		public String id;
		public ArrayList<FoodItem> food;
		public String pathIpad;
		public String sale;

		/**
		 * @param name
		 * @param path
		 * @param ordering
		 * @param id
		 * @param food
		 * @param pathIpad
		 * @param sale
		 */
		public FoodCategory(String name, String path, Integer ordering,
				String id, ArrayList<FoodItem> food, String pathIpad,
				String sale) {
			super();
			this.name = name;
			this.path = path;
			this.ordering = ordering;
			this.id = id;
			this.food = food;
			this.pathIpad = pathIpad;
			this.sale = sale;
		}

	}

	/**
	 * The required and multiValue flags are primitives, so they default to false and are never
	 * null.
	 */
	public static class FoodChar {

		public String id;
		public String name;
		/**
		 * The allowed values are stored as the caller's list, not as a copy.
		 */
		public ArrayList<String> values;
		public boolean required;
		public boolean multiValue;

		/**
		 * @param id
		 * @param name
		 * @param values
		 * @param required
		 * @param multiValue
		 */
		public FoodChar(String id, String name, ArrayList<String> values,
				boolean required, boolean multiValue) {
			super();
			this.id = id;
			this.name = name;
			this.values = values;
			this.required = required;
			this.multiValue = multiValue;
		}

	}

	/**
	 * The constructor takes 31 positional arguments, including a long run of adjacent booleans.
	 * Putting two flags in the wrong order compiles and silently swaps their meaning.
	 */
	public static class FoodItem {

		public String id;
		public String name;
		public String price;
		public String description;
		public boolean vegeterian;
		public boolean halal;
		public boolean kosher;
		public boolean chef;
		public boolean somelier;
		public boolean dairy;
		public boolean egg;
		public boolean shelfish;
		public boolean seafood;
		public boolean treenuts;
		public boolean soy;
		public boolean wheat;
		public boolean peanuts;
		public String fat;
		public boolean isLiquid;
		public String path;
		public Integer ordering;
		public ArrayList<FoodChar> foodChar;
		/**
		 * The related items are given as Integer lists, while id is a String. Comparing the two
		 * needs an explicit conversion.
		 */
		public ArrayList<Integer> relatedLiquid;
		public ArrayList<Integer> relatedFood;
		public String sale;
		public boolean glutenFree;
		public String preorder;
		public String pathIpad;
		/**
		 * This is a primitive int, so it defaults to 0 and cannot hold null, unlike ordering.
		 */
		public int quantity;
		public String comments;
		/**
		 * This is kept next to price as a separate string, and nothing here checks one against the
		 * other.
		 */
		public String noSalePrice;

		/**
		 * @param id
		 * @param name
		 * @param price
		 * @param description
		 * @param vegeterian
		 * @param halal
		 * @param kosher
		 * @param chef
		 * @param somelier
		 * @param dairy
		 * @param egg
		 * @param shelfish
		 * @param seafood
		 * @param treenuts
		 * @param soy
		 * @param wheat
		 * @param peanuts
		 * @param fat
		 * @param isLiquid
		 * @param path
		 * @param ordering
		 * @param foodChar
		 * @param relatedLiquid
		 * @param relatedFood
		 * @param sale
		 * @param glutenFree
		 * @param preorder
		 * @param pathIpad
		 * @param quantity
		 * @param comments
		 * @param noSalePrice
		 */
		public FoodItem(String id, String name, String price,
				String description, boolean vegeterian, boolean halal,
				boolean kosher, boolean chef, boolean somelier, boolean dairy,
				boolean egg, boolean shelfish, boolean seafood,
				boolean treenuts, boolean soy, boolean wheat, boolean peanuts,
				String fat, boolean isLiquid, String path, Integer ordering,
				ArrayList<FoodChar> foodChar, ArrayList<Integer> relatedLiquid,
				ArrayList<Integer> relatedFood, String sale,
				boolean glutenFree, String preorder, String pathIpad,
				int quantity, String comments, String noSalePrice) {
			super();
			this.id = id;
			this.name = name;
			this.price = price;
			this.description = description;
			this.vegeterian = vegeterian;
			this.halal = halal;
			this.kosher = kosher;
			this.chef = chef;
			this.somelier = somelier;
			this.dairy = dairy;
			this.egg = egg;
			this.shelfish = shelfish;
			this.seafood = seafood;
			this.treenuts = treenuts;
			this.soy = soy;
			this.wheat = wheat;
			this.peanuts = peanuts;
			this.fat = fat;
			this.isLiquid = isLiquid;
			this.path = path;
			this.ordering = ordering;
			this.foodChar = foodChar;
			this.relatedLiquid = relatedLiquid;
			this.relatedFood = relatedFood;
			this.sale = sale;
			this.glutenFree = glutenFree;
			this.preorder = preorder;
			this.pathIpad = pathIpad;
			this.quantity = quantity;
			this.comments = comments;
			this.noSalePrice = noSalePrice;
		}

	}

	/**
	 * The nesting runs FoodParentCategory to FoodCategory to FoodItem. Each level holds the next
	 * as a list reference.
	 */
	public static class FoodParentCategory {

		public String path;
		public String name;
		public Integer ordering;
		public String id;
		public ArrayList<FoodCategory> categories;
		public String pathIpad;
		public String sale;

		/**
		 * @param path
		 * @param name
		 * @param ordering
		 * @param id
		 * @param categories
		 * @param pathIpad
		 * @param sale
		 */
		public FoodParentCategory(String path, String name, Integer ordering,
				String id, ArrayList<FoodCategory> categories, String pathIpad,
				String sale) {
			super();
			this.path = path;
			this.name = name;
			this.ordering = ordering;
			this.id = id;
			this.categories = categories;
			this.pathIpad = pathIpad;
			this.sale = sale;
		}

	}

	/**
	 * Both fields are stored as passed, so a null result list stays null.
	 */
	public static class FoodShowItem {

		public ArrayList<FoodParentCategory> result;
		/**
		 * The field name's capitalisation is used exactly as written.
		 */
		public String preordeRMessage;

		/**
		 * @param result
		 * @param preordeRMessage
		 */
		public FoodShowItem(ArrayList<FoodParentCategory> result,
				String preordeRMessage) {
			super();
			this.result = result;
			this.preordeRMessage = preordeRMessage;
		}

	}

	public static class Generic {

		public String nor;
		public String msg;
		public String phone;
		public String email;

		/**
		 * @param nor
		 * @param msg
		 * @param phone
		 * @param email
		 */
		public Generic(String nor, String msg, String phone, String email) {
			super();
			this.nor = nor;
			this.msg = msg;
			this.phone = phone;
			this.email = email;
		}

	}

	/**
	 * The time, price and percentage settings stay strings. For example, "10" is not parsed into a
	 * number here.
	 */
	public static class HotelSetings {
		/**
		 * @param checkinEmail
		 * @param currency
		 * @param roomserviceTimeAhead
		 * @param roomServiceChargePrice
		 * @param roomServiceChargePercentage
		 * @param hotelSignature
		 */
		public HotelSetings(String checkinEmail, String currency,
				String roomserviceTimeAhead, String roomServiceChargePrice,
				String roomServiceChargePercentage, String hotelSignature) {
			super();
			this.checkinEmail = checkinEmail;
			this.currency = currency;
			this.roomserviceTimeAhead = roomserviceTimeAhead;
			this.roomServiceChargePrice = roomServiceChargePrice;
			this.roomServiceChargePercentage = roomServiceChargePercentage;
			this.hotelSignature = hotelSignature;
		}

		public String checkinEmail;
		public String currency;
		public String roomserviceTimeAhead;
		public String roomServiceChargePrice;
		public String roomServiceChargePercentage;
		public String hotelSignature;
	}

	/**
	 * The constructor parameters come in a different order from the field declarations, and each
	 * one is assigned by name.
	 */
	public static class Login {
		/**
		 * @param nickname
		 * @param password
		 * @param _csrf_token
		 * @param hotelId
		 * @param device
		 * @param devicetoken
		 */
		public Login(String nickname, String password, String _csrf_token,
				String hotelId, String device, String devicetoken) {
			super();
			this.nickname = nickname;
			this.password = password;
			this._csrf_token = _csrf_token;
			this.hotelId = hotelId;
			this.device = device;
			this.devicetoken = devicetoken;
		}

		public String nickname;
		public String password;
		public String _csrf_token;
		public String hotelId;
		public String device;
		/**
		 * This field has no access modifier, so only code in com.selbelio.mHospitality can read it
		 * directly.
		 */
		String devicetoken;

	}

	public static class LoginAttempt {

		public String nor;
		public String msg;
		public String version;
		/**
		 * This field is package-private like Login.devicetoken. The constructor parameter is named
		 * unreadMsg, but its value goes into this field.
		 */
		String unreadfMsg;
		public String csrf;

		/**
		 * @param nor
		 * @param msg
		 * @param version
		 * @param unreadMsg
		 * @param csrf
		 */
		public LoginAttempt(String nor, String msg, String version,
				String unreadMsg, String csrf) {
			super();
			this.nor = nor;
			this.msg = msg;
			this.version = version;
			this.unreadfMsg = unreadMsg;
			this.csrf = csrf;
		}

	}

	/**
	 * Holds one category's messages as the caller's list reference.
	 */
	public static class MessageMyCategory {

		public String id;
		public ArrayList<MessageMyItem> messages;
		public String name;

		/**
		 * @param id
		 * @param messages
		 * @param name
		 */
		public MessageMyCategory(String id, ArrayList<MessageMyItem> messages,
				String name) {
			super();
			this.id = id;
			this.messages = messages;
			this.name = name;
		}

	}

	public static class MessageMyItem {

		public String id;
		/**
		 * A primitive boolean, so it is false unless the constructor is given true.
		 */
		public boolean incoming;
		public String message;
		public String receivedAt;
		public String statusOnReceiver;

		/**
		 * @param id
		 * @param incoming
		 * @param message
		 * @param receivedAt
		 * @param statusOnReceiver
		 */
		public MessageMyItem(String id, boolean incoming, String message,
				String receivedAt, String statusOnReceiver) {
			super();
			this.id = id;
			this.incoming = incoming;
			this.message = message;
			this.receivedAt = receivedAt;
			this.statusOnReceiver = statusOnReceiver;
		}

	}

	public static class MyRoomReservation {

		public String hotel;
		public String checkin;
		public String checkout;

		/**
		 * @param hotel
		 * @param checkin
		 * @param checkout
		 */
		public MyRoomReservation(String hotel, String checkin, String checkout) {
			super();
			this.hotel = hotel;
			this.checkin = checkin;
			this.checkout = checkout;
		}

	}

	/**
	 * New is a legal class name because Java keywords are case-sensitive and only lowercase new is
	 * reserved.
	 */
	public static class New {

		public String id;
		public String title;
		public String description;
		public String img;

		/**
		 * @param id
		 * @param title
		 * @param description
		 * @param img
		 */
		public New(String id, String title, String description, String img) {
			super();
			this.id = id;
			this.title = title;
			this.description = description;
			this.img = img;
		}
		

	}

	public static class Newspapers {

		public String id;
		public String title;
		public String link;
		public String img;

		/**
		 * @param id
		 * @param title
		 * @param link
		 * @param img
		 */
		public Newspapers(String id, String title, String link, String img) {
			super();
			this.id = id;
			this.title = title;
			this.link = link;
			this.img = img;
		}
		

	}

	public static class Order {

		public String name;
		public String quantity;
		public String comments;
		public String chara;

		/**
		 * @param name
		 * @param quantity
		 * @param comments
		 * @param chara
		 */
		public Order(String name, String quantity, String comments,
				String chara) {
			super();
			this.name = name;
			this.quantity = quantity;
			this.comments = comments;
			this.chara = chara;
		}

	}

	public static class Question {

		public String id;
		public String question;
		public String typeof;
		public String required;
		public Integer ordering;

		/**
		 * @param id
		 * @param question
		 * @param typeof
		 * @param required
		 * @param ordering
		 */
		public Question(String id, String question, String typeof,
				String required, Integer ordering) {
			super();
			this.id = id;
			this.question = question;
			this.typeof = typeof;
			this.required = required;
			this.ordering = ordering;
		}

	}

	public static class QuestionCategory {

		public ArrayList<Question> questions;
		public Integer ordering;
		public String name;

		/**
		 * @param questions
		 * @param ordering
		 * @param name
		 */
		public QuestionCategory(ArrayList<Question> questions,
				Integer ordering, String name) {
			super();
			this.questions = questions;
			this.ordering = ordering;
			this.name = name;
		}

	}

	public static class ReceiveTypeDate {

		public String date;
		public String text;

		/**
		 * @param date
		 * @param text
		 */
		public ReceiveTypeDate(String date, String text) {
			super();
			this.date = date;
			this.text = text;
		}

	}

	public static class ReceiveTypeId {

		public String id;
		public String name;

		/**
		 * @param id
		 * @param name
		 */
		public ReceiveTypeId(String id, String name) {
			super();
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * The constructor takes five Strings in order: name, surname, nickname, password, email.
	 */
	public static class Register {

		public String name;
		public String surname;
		public String nickname;
		public String password;
		public String email;

		/**
		 * @param name
		 * @param surnane
		 * @param nickname
		 * @param password
		 * @param email
		 */
		public Register(String name, String surnane, String nickname,
				String password, String email) {
			super();
			this.name = name;
			// The misspelled parameter surnane feeds the surname field.
			this.surname = surnane;
			this.nickname = nickname;
			this.password = password;
			this.email = email;
		}

	}

	public static class Request {
		/**
		 * Parameter order is id, class, executedAt, status, statusName, and so on. Callers must
		 * follow this order, not the field order below.
		 */
		public Request(String new_id, String new_class, String new_executedAt,
				String new_status, String new_statusName, String new_comments,
				String new_title, String price, String oldtime) {
			super();
			id = new_id;
			// The field is named clas because class is a reserved word in Java.
			clas = new_class;
			executedAt = new_executedAt;
			// These assignments go by name, so reordering these lines has no effect. Reordering
			// the parameters would change the meaning for every caller.
			statusName = new_statusName;
			status = new_status;
			comments = new_comments;
			title = new_title;
			this.price = price;
			this.oldtime = oldtime;
		}

		public String id;
		public String clas;
		public String executedAt;
		public String statusName;
		public String status;
		public String comments;
		public String title;
		public String price;
		public String oldtime;
	}

	/**
	 * The constructor takes 27 positional arguments, all Strings except order. Any mix-up between
	 * neighbouring arguments compiles without error.
	 */
	public static class RequestShowItem {

		public String id;
		public String type;
		public String executedAt;
		public String receivedAt;
		public String status;
		public String statusName;
		public String requestComment;
		public String newtime;
		public String lasttime;
		public String amenityType;
		public String maintenanceType;
		public String reservationType;
		public String people;
		public String totalPrice;
		public String code;
		public String text;
		public String comments;
		/**
		 * The order lines are kept as the caller's list reference.
		 */
		public ArrayList<Order> order;
		public String names;
		public String from;
		public String to;
		public String flightAt;
		public String loose;
		public String baggage;
		public String flight;
		public String point;
		public String transportationType;

		/**
		 * @param id
		 * @param type
		 * @param executedAt
		 * @param receivedAt
		 * @param status
		 * @param statusName
		 * @param requestComment
		 * @param newtime
		 * @param lasttime
		 * @param amenityType
		 * @param maintenanceType
		 * @param reservationType
		 * @param people
		 * @param totalPrice
		 * @param code
		 * @param text
		 * @param comments
		 * @param order
		 * @param names
		 * @param from
		 * @param to
		 * @param flightAt
		 * @param loose
		 * @param baggage
		 * @param flight
		 * @param point
		 * @param transportationType
		 */
		public RequestShowItem(String id, String type, String executedAt,
				String receivedAt, String status, String statusName,
				String requestComment, String newtime, String lasttime,
				String amenityType, String maintenanceType,
				String reservationType, String people, String totalPrice,
				String code, String text, String comments,
				ArrayList<Order> order, String names, String from, String to,
				String flightAt, String loose, String baggage, String flight,
				String point, String transportationType) {
			super();
			this.id = id;
			this.type = type;
			this.executedAt = executedAt;
			this.receivedAt = receivedAt;
			this.status = status;
			this.statusName = statusName;
			this.requestComment = requestComment;
			this.newtime = newtime;
			this.lasttime = lasttime;
			this.amenityType = amenityType;
			this.maintenanceType = maintenanceType;
			this.reservationType = reservationType;
			this.people = people;
			this.totalPrice = totalPrice;
			this.code = code;
			this.text = text;
			this.comments = comments;
			this.order = order;
			this.names = names;
			this.from = from;
			this.to = to;
			this.flightAt = flightAt;
			this.loose = loose;
			this.baggage = baggage;
			this.flight = flight;
			this.point = point;
			this.transportationType = transportationType;
		}

	}

	public static class SelectedRequest {

		public String name;
		public String lasttime;
		public String newtime;

		/**
		 * @param name
		 * @param lasttime
		 * @param newtime
		 */
		public SelectedRequest(String name, String lasttime, String newtime) {
			super();
			this.name = name;
			this.lasttime = lasttime;
			this.newtime = newtime;
		}

	}

	public static class TailorCategory {

		public String path;
		/**
		 * The dreams list holds TailorItem entries and is stored by reference.
		 */
		public ArrayList<TailorItem> dreams;
		public String description;
		public String name;

		/**
		 * @param path
		 * @param dreams
		 * @param description
		 * @param price
		 * @param name
		 */
		public TailorCategory(String path, ArrayList<TailorItem> dreams,
				String description, double price, String name) {
			super();
			this.path = path;
			this.dreams = dreams;
			this.description = description;
			this.name = name;
		}

	}

	public static class TailorItem {

		public String id;
		public String name;
		public String description;
		public String price;
		/**
		 * A primitive int, so it starts at whatever the caller passes and never null.
		 */
		public int quantity;
		public TailorItem(String id, String name, String description,
				String price, int quantity) {
			super();
			this.id = id;
			this.name = name;
			this.description = description;
			this.price = price;
			this.quantity = quantity;
		}

		

	}

	/**
	 * Used is a primitive, so it defaults to false. The expiry and code fields are plain strings,
	 * with no date checks.
	 */
	public static class Voucher {

		public String title;
		public String description;
		public String image;
		public boolean used;
		public String code;
		public String expiry;

		/**
		 * @param title
		 * @param description
		 * @param image
		 * @param used
		 * @param code
		 * @param expiry
		 */
		public Voucher(String title, String description, String image,
				boolean used, String code, String expiry) {
			super();
			this.title = title;
			this.description = description;
			this.image = image;
			this.used = used;
			this.code = code;
			this.expiry = expiry;
		}



	}

}
