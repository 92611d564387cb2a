/*
 * Turns JSON text from the app's configuration payload into the value types nested in
 * RawJsonObjects. The section getters (globals and the colour blocks) each take the whole raw
 * string, parse it again and read one named top-level object. The screen builders take an
 * already-parsed screen object. getItemFromScreenData and getItemFromScreenDataV2 look up one
 * screen under "screens_data" by id and pick a builder from its "class" value. Scalar fields go
 * through ifExist.VariableString, so a missing key becomes "", while required sections and arrays
 * throw JSONException when absent. Every method is static and no state is shared between calls.
 */
package com.selbelio.mHospitality.parsers;

import com.selbelio.mHospitality.RawJsonObjects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parse methods; an instance carries nothing, so callers use the static
 * methods directly.
 */
public class RawJsonParser {

	public RawJsonParser() {
		
	}
	
	/**
	 * Holds the lookup rule that every builder below uses for scalar fields.
	 */
	public static class ifExist {
		
		/**
		 * Returns the tag's string value, or "" when the key is absent, so callers cannot tell an
		 * absent key from one set to an empty string. Keys are matched case-sensitively, so
		 * "Title" and "title" are different fields.
		 */
		public static String VariableString(JSONObject jObj, String tag) throws JSONException {
			return jObj.has(tag) ? jObj.getString(tag).toString() : "";
		}
		
	}
	
	/**
	 * Parses the full payload and reads every field of the "globals" object as a string, including
	 * numeric-looking values such as font sizes and the *Bool flags, which the caller must convert
	 * itself. The arguments to the Globals constructor are positional and all of type String, so a
	 * change in order still compiles but shifts values into the wrong fields; keep it in step with
	 * the constructor's parameter list.
	 */
	public static RawJsonObjects.Globals getGlobalsFromRawJson(String raw) throws JSONException {
		
		final String GLOBALS = "globals";
		final String HOTELID = "hotelId";
		final String HOTELNAME = "hotelName";
		final String HOTELURL = "hotelUrl";
		final String GANTRACKER = "GANTracker";
		final String CONTACT = "contact";
		final String BOOKING = "booking";
		final String FROMTITLE = "fromTitle";
		final String FONTSIZETITLE = "fontSizeTitle";
		final String FONT = "font";
		final String FONTSIZE = "fontSize";
		final String FONTBUTTON = "fontButton";
		final String FONTSIZEBUTTON = "fontSizeButton";
		final String BCALERT = "BCAlert";
		final String NOTIFICATIONSALERT = "NotificationsAlert";
		final String MSGTOROOMALERT = "MsgToRoomAlert";
		final String NIALERT = "NIAlert";
		final String COMPLETEFLDALERT = "CompleteFldAlert";
		final String DATESALERT = "DatesAlert";
		final String NOSUPPORTALERT = "NoSupportAlert";
		final String STREAMALERT = "StreamAlert";
		final String LOCATIONALERT = "LocationAlert";
		final String SELECTIONALERT = "SelectionAlert";
		final String TITLEALERT1 = "TitleAlert1";
		final String TITLEALERT2 = "TitleAlert2";
		final String MAILBTN = "MailBtn";
		final String PHONEBTN = "PhoneBtn";
		final String CANCELBTN = "CancelBtn";
		final String WEATHER = "Weather";
		final String FONTTEXT = "fontText";
		final String FONTINSTRUCTION = "fontInstruction";
		final String FONTTITLECELL = "fontTitleCell";
		final String FONTDESCRIPTIONCELL = "fontDescriptionCell";
		final String FONTSUBTEXTCELL = "fontSubtextCell";
		final String FONTCATEGORYCELL = "fontCategoryCell";
		final String FONTTEXTMENU = "fontTextMenu";
		final String FONTSIZETEXT = "fontSizeText";
		final String FONTSIZEINSTRUCTION = "fontSizeInstruction";
		final String FONTSIZETITLECELL = "fontSizeTitleCell";
		final String FONTSIZEDESCRIPTIONCELL = "fontSizeDescriptionCell";
		final String FONTSIZESUBTEXTCELL = "fontSizeSubtextCell";
		final String FONTSIZECATEGORYCELL = "fontSizeCategoryCell";
		final String FONTSIZETEXTMENU = "fontSizeTextMenu";
		final String MENUDARK = "menuDark";
		final String REQUESTBOOL = "requestsBool";
		final String RESERVATIONSBOOL = "reservationsBool";
		final String FEEDBACKBOOL = "feedbackBool";
		final String SETTINGSBOOL = "settingsBool";
		final String MESSAGESBOOL = "messagesBool";
		final String VOUCHERBOOL = "voucherBool";
		final String GLOBALURL = "globalUrl";
		final String VERSION = "version";
		final String ROOTID = "rootId";
		
		// Each section getter builds its own JSONObject from raw, so reading the globals and every
		// colour block parses the same text once per call.
		JSONObject jObj = new JSONObject(raw);
		// The "globals" section itself is required: if it is absent or not an object,
		// getJSONObject throws JSONException instead of falling back to empty strings.
		JSONObject globalsJSON = jObj.getJSONObject(GLOBALS);
		RawJsonObjects.Globals globalObj = new RawJsonObjects
				.Globals(ifExist.VariableString(globalsJSON, HOTELID),
						 ifExist.VariableString(globalsJSON, HOTELNAME), 
						 ifExist.VariableString(globalsJSON, HOTELURL), 
						 ifExist.VariableString(globalsJSON, GANTRACKER), 
						 ifExist.VariableString(globalsJSON, CONTACT), 
						 ifExist.VariableString(globalsJSON, BOOKING), 
						 ifExist.VariableString(globalsJSON, FROMTITLE), 
						 ifExist.VariableString(globalsJSON, FONTSIZETITLE), 
						 ifExist.VariableString(globalsJSON, FONT), 
						 ifExist.VariableString(globalsJSON, FONTSIZE), 
						 ifExist.VariableString(globalsJSON, FONTBUTTON), 
						 ifExist.VariableString(globalsJSON, FONTSIZEBUTTON), 
						 ifExist.VariableString(globalsJSON, BCALERT), 
						 ifExist.VariableString(globalsJSON, NOTIFICATIONSALERT), 
						 ifExist.VariableString(globalsJSON, MSGTOROOMALERT),
						 ifExist.VariableString(globalsJSON, NIALERT), 
						 ifExist.VariableString(globalsJSON, COMPLETEFLDALERT), 
						 ifExist.VariableString(globalsJSON, DATESALERT), 
						 ifExist.VariableString(globalsJSON, NOSUPPORTALERT), 
						 ifExist.VariableString(globalsJSON, STREAMALERT), 
						 ifExist.VariableString(globalsJSON, LOCATIONALERT),
						 ifExist.VariableString(globalsJSON, SELECTIONALERT), 
						 ifExist.VariableString(globalsJSON, TITLEALERT1), 
						 ifExist.VariableString(globalsJSON, TITLEALERT2), 
						 ifExist.VariableString(globalsJSON, MAILBTN), 
						 ifExist.VariableString(globalsJSON, PHONEBTN), 
						 ifExist.VariableString(globalsJSON, CANCELBTN), 
						 ifExist.VariableString(globalsJSON, WEATHER), 
						 ifExist.VariableString(globalsJSON, FONTTEXT), 
						 ifExist.VariableString(globalsJSON, FONTINSTRUCTION), 
						 ifExist.VariableString(globalsJSON, FONTTITLECELL), 
						 ifExist.VariableString(globalsJSON, FONTDESCRIPTIONCELL), 
						 ifExist.VariableString(globalsJSON, FONTSUBTEXTCELL), 
						 ifExist.VariableString(globalsJSON, FONTCATEGORYCELL), 
						 ifExist.VariableString(globalsJSON, FONTTEXTMENU), 
						 ifExist.VariableString(globalsJSON, FONTSIZETEXT), 
						 ifExist.VariableString(globalsJSON, FONTSIZEINSTRUCTION), 
						 ifExist.VariableString(globalsJSON, FONTSIZETITLECELL), 
						 ifExist.VariableString(globalsJSON, FONTSIZEDESCRIPTIONCELL), 
						 ifExist.VariableString(globalsJSON, FONTSIZESUBTEXTCELL), 
						 ifExist.VariableString(globalsJSON, FONTSIZECATEGORYCELL), 
						 ifExist.VariableString(globalsJSON, FONTSIZETEXTMENU), 
						 ifExist.VariableString(globalsJSON, MENUDARK), 
						 ifExist.VariableString(globalsJSON, REQUESTBOOL), 
						 ifExist.VariableString(globalsJSON, RESERVATIONSBOOL), 
						 ifExist.VariableString(globalsJSON, FEEDBACKBOOL), 
						 ifExist.VariableString(globalsJSON, SETTINGSBOOL), 
						 ifExist.VariableString(globalsJSON, MESSAGESBOOL), 
						 ifExist.VariableString(globalsJSON, VOUCHERBOOL), 
						 ifExist.VariableString(globalsJSON, GLOBALURL), 
						 ifExist.VariableString(globalsJSON, VERSION), 
						 ifExist.VariableString(globalsJSON, ROOTID));
		
		return globalObj;
	}
	
	
	/**
	 * Reads the "TitleColor" object and hands its R, G, B and A entries to TitleColor as strings;
	 * a missing channel becomes "". The section key is required and is matched with this exact
	 * capitalisation.
	 */
	public static RawJsonObjects.TitleColor getTitleColorFromRawJson(String raw) throws JSONException {
		
		final String TITLECOLOR = "TitleColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		// The colour getters below follow the same steps: parse raw, take one required object by
		// key, then read the four channel keys through VariableString.
		JSONObject jObj = new JSONObject(raw);
		JSONObject titleColorJSON = jObj.getJSONObject(TITLECOLOR);
		RawJsonObjects.TitleColor color = new RawJsonObjects
				.TitleColor(ifExist.VariableString(titleColorJSON, R), 
						    ifExist.VariableString(titleColorJSON, G), 
						    ifExist.VariableString(titleColorJSON, B),
						    ifExist.VariableString(titleColorJSON, A));
		
		return color;
	}
	
	
	/**
	 * Same channel pattern for the "textColor" section; the lower-case first letter must match the
	 * payload, unlike "TitleColor" above.
	 */
	public static RawJsonObjects.TextColor getTextColorFromRawJson(String raw) throws JSONException {
		final String TEXTCOLOR = "textColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject textColorJSON = jObj.getJSONObject(TEXTCOLOR);
		RawJsonObjects.TextColor color = new RawJsonObjects
				.TextColor(ifExist.VariableString(textColorJSON, R), 
						ifExist.VariableString(textColorJSON, G),
						ifExist.VariableString(textColorJSON, B), 
						ifExist.VariableString(textColorJSON, A));
		
		return color;
	}
	
	
	/**
	 * Reads the "instructionColor" section; a payload without it makes this call throw rather than
	 * return blank channels.
	 */
	public static RawJsonObjects.InstructionColor getInstructionColorFromRawJson(String raw) throws JSONException {
		final String INSTRUCTIONCOLOR = "instructionColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject instructionColorJSON = jObj.getJSONObject(INSTRUCTIONCOLOR);
		RawJsonObjects.InstructionColor color = new RawJsonObjects
				.InstructionColor(ifExist.VariableString(instructionColorJSON, R), 
					  	  	 	  ifExist.VariableString(instructionColorJSON, G), 
					  	  	 	  ifExist.VariableString(instructionColorJSON, B), 
					  	  	 	  ifExist.VariableString(instructionColorJSON, A));
		
		return color;
	}
	
	
	/**
	 * Reads the "titleCellColor" section into TitleCellColor, with channels R, G, B, A in that
	 * constructor order.
	 */
	public static RawJsonObjects.TitleCellColor getTitleCellColorFromRawJson(String raw) throws JSONException {
		final String TITLECELLCOLOR = "titleCellColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject titleCellColorJSON = jObj.getJSONObject(TITLECELLCOLOR);
		RawJsonObjects.TitleCellColor color = new RawJsonObjects
				.TitleCellColor(ifExist.VariableString(titleCellColorJSON, R), 
					  	   	    ifExist.VariableString(titleCellColorJSON, G), 
					  	   	    ifExist.VariableString(titleCellColorJSON, B), 
					  	   	    ifExist.VariableString(titleCellColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the "descriptionCellColor" section; channels left out of the object come back as "".
	 */
	public static RawJsonObjects.DescriptionCellColor getDescriptionCellColorFromRawJson(String raw) throws JSONException {
		
		final String DESCRIPTIONCELLCOLOR = "descriptionCellColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject descriptionCellColorJSON = jObj.getJSONObject(DESCRIPTIONCELLCOLOR);
		RawJsonObjects.DescriptionCellColor color = new RawJsonObjects
				.DescriptionCellColor(ifExist.VariableString(descriptionCellColorJSON, R), 
					  	   	  		  ifExist.VariableString(descriptionCellColorJSON, G), 
					  	   	  		  ifExist.VariableString(descriptionCellColorJSON, B), 
					  	   	  		  ifExist.VariableString(descriptionCellColorJSON, A));
		return color;
	}
	
	
	/**
	 * The key is "subtextCellColor" with a lower-case t, although the type is spelled
	 * SubTextCellColor; the payload must use the key as written here.
	 */
	public static RawJsonObjects.SubTextCellColor getSubTextCellColorFromRawJson(String raw) throws JSONException {
		
		final String SUBTEXTCELLCOLOR = "subtextCellColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject subtextCellColorJSON = jObj.getJSONObject(SUBTEXTCELLCOLOR);
		RawJsonObjects.SubTextCellColor color = new RawJsonObjects
				.SubTextCellColor(ifExist.VariableString(subtextCellColorJSON, R), 
					  	   	   	  ifExist.VariableString(subtextCellColorJSON, G),
					  	   	   	  ifExist.VariableString(subtextCellColorJSON, B),
					  	   	   	  ifExist.VariableString(subtextCellColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the "categoryCellColor" section into CategoryCellColor.
	 */
	public static RawJsonObjects.CategoryCellColor getCategoryCellColorFromRawJson(String raw) throws JSONException {
		
		final String CATEGORYCELLCOLOR = "categoryCellColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject categoryCellColorJSON = jObj.getJSONObject(CATEGORYCELLCOLOR);
		RawJsonObjects.CategoryCellColor color = new RawJsonObjects
				.CategoryCellColor(ifExist.VariableString(categoryCellColorJSON, R), 
					  	   	   	   ifExist.VariableString(categoryCellColorJSON, G),
					  	   	   	   ifExist.VariableString(categoryCellColorJSON, B),
					  	   	   	   ifExist.VariableString(categoryCellColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the "textBgColor" section into TextBgColor.
	 */
	public static RawJsonObjects.TextBgColor getTextBgColorFromRawJson(String raw) throws JSONException {
		final String TEXTBGCOLOR = "textBgColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject textBgColorJSON = jObj.getJSONObject(TEXTBGCOLOR);
		RawJsonObjects.TextBgColor color = new RawJsonObjects
				.TextBgColor(ifExist.VariableString(textBgColorJSON, R), 
					  	   	 ifExist.VariableString(textBgColorJSON, G),
					  	   	 ifExist.VariableString(textBgColorJSON, B),
					  	   	 ifExist.VariableString(textBgColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the "pickerBgColor" section into PickerBgColor.
	 */
	public static RawJsonObjects.PickerBgColor getPickerBgColorFromRawJson(String raw) throws JSONException {
		final String PICKERBGCOLOR = "pickerBgColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject pickerBgColorJSON = jObj.getJSONObject(PICKERBGCOLOR);
		RawJsonObjects.PickerBgColor color = new RawJsonObjects
				.PickerBgColor(ifExist.VariableString(pickerBgColorJSON, R),
							   ifExist.VariableString(pickerBgColorJSON, G),
							   ifExist.VariableString(pickerBgColorJSON, B),
							   ifExist.VariableString(pickerBgColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the "buttonColor" section into ButtonColor.
	 */
	public static RawJsonObjects.ButtonColor getButtonColorFromRawJson(String raw) throws JSONException {
		final String BUTTONCOLOR = "buttonColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject buttonColorJSON = jObj.getJSONObject(BUTTONCOLOR);
		RawJsonObjects.ButtonColor color = new RawJsonObjects
				.ButtonColor(ifExist.VariableString(buttonColorJSON, R), 
					  	   	 ifExist.VariableString(buttonColorJSON, G),
					  	   	 ifExist.VariableString(buttonColorJSON, B), 
					  	   	 ifExist.VariableString(buttonColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the capitalised "BackgroundViewColor" section, which is a different key from
	 * "BackgroundColor" read below.
	 */
	public static RawJsonObjects.BackgroundViewColor getBackgroundViewColorFromRawJson(String raw) throws JSONException {
		
		final String BACKGROUNDVIEWCOLOR = "BackgroundViewColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject backgroundViewColorJSON = jObj.getJSONObject(BACKGROUNDVIEWCOLOR);
		RawJsonObjects.BackgroundViewColor color = new RawJsonObjects
				.BackgroundViewColor(ifExist.VariableString(backgroundViewColorJSON, R), 
						             ifExist.VariableString(backgroundViewColorJSON, G),
						             ifExist.VariableString(backgroundViewColorJSON, B),
						             ifExist.VariableString(backgroundViewColorJSON, A));
		return color;
	}
	
	
	/**
	 * Reads the capitalised "BackgroundColor" section into BackgroundColor.
	 */
	public static RawJsonObjects.BackgroundColor getBackgroundColorFromRawJson(String raw) throws JSONException {
		final String BACKGROUNDCOLOR = "BackgroundColor";
		final String R = "R";
		final String G = "G";
		final String B = "B";
		final String A = "A";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject backgroundColorJSON = jObj.getJSONObject(BACKGROUNDCOLOR);
		RawJsonObjects.BackgroundColor color = new RawJsonObjects
				.BackgroundColor(ifExist.VariableString(backgroundColorJSON, R), 
								 ifExist.VariableString(backgroundColorJSON, G),
								 ifExist.VariableString(backgroundColorJSON, B),
								 ifExist.VariableString(backgroundColorJSON, A));
		return color;
	}
	
	
	
	/**
	 * Builds a final-view screen from one parsed screen object. The "Title", "text" and "images"
	 * arrays are required and each element is read as a string, while "latitude" and "longitude"
	 * are optional arrays. The remaining scalar keys are optional and default to "". A missing
	 * required array throws JSONException and no partial result is returned.
	 */
	public static RawJsonObjects.FV getFinalViewRawJson(JSONObject raw) throws JSONException {
		
		ArrayList<String> list_title = new ArrayList<String>();
		ArrayList<String> list_image = new ArrayList<String>();
		ArrayList<String> list_text = new ArrayList<String>();
		ArrayList<String> list_latitude = new ArrayList<String>();
		ArrayList<String> list_longitude =  new ArrayList<String>();
		
		final String CLASS = "class";
		final String TITLE = "Title";
		final String IMAGES = "images";
		final String TEXT = "text";
		final String HIDDENBTN = "hiddenBtn";
		final String SLIDEBTN = "slideBtn";
		final String HOMEBUTTON = "HomeButton";
		final String LATITUDE = "latitude";
		final String LONGITUDE = "longitude";
		final String POINT = "point";
		final String ANDROIDPHONEURL = "androidPhoneUrl";
		final String ANDROIDTABLETURL = "androidTabletUrl";
		final String IPHONEURL = "iphoneUrl";
		final String IPADURL = "ipadUrl";
		final String URL = "url";
		
		// Here "Title" is an array of strings, one per entry, not a single string as in the other
		// screen types.
		JSONArray jArr = raw.getJSONArray(TITLE);
		for (int i = 0 ; i < jArr.length() ; i++) {
			list_title.add(jArr.getString(i));
		}
		jArr = new JSONArray();
		
		jArr = raw.getJSONArray(TEXT);
		for (int i = 0; i < jArr.length() ; i++) {
			list_text.add(jArr.getString(i));
		}
		jArr = new JSONArray();
		
		jArr	= raw.getJSONArray(IMAGES);
		for (int i = 0 ; i  < jArr.length() ; i++) {
			list_image.add(jArr.getString(i));
		}
		
		// When latitude is absent the list stays empty rather than null, so the consumer gets size
		// 0. The two coordinate lists are filled independently: latitude ["41.3","41.4"] with no
		// longitude key gives sizes 2 and 0.
		if (raw.has(LATITUDE)) {
			jArr = new JSONArray();
			jArr = raw.getJSONArray(LATITUDE);
			for (int i = 0 ; i < jArr.length() ; i++) {
				list_latitude.add(jArr.getString(i));
			}
		}
		
		if (raw.has(LONGITUDE)) {
			jArr = new JSONArray();
			jArr = raw.getJSONArray(LONGITUDE);
			for (int i = 0 ; i < jArr.length() ; i++) {
				list_longitude.add(jArr.getString(i));
			}
		}
		
		// Positional order is class, titles, images, texts, hiddenBtn, slideBtn, HomeButton,
		// latitudes, longitudes, point, the four platform URLs, then url. Note that images come
		// before texts although they were read in the opposite order.
		RawJsonObjects.FV finalView = new RawJsonObjects
				.FV(ifExist.VariableString(raw, CLASS), list_title, 
						                 list_image, list_text, 
						                 ifExist.VariableString(raw, HIDDENBTN),
						                 ifExist.VariableString(raw, SLIDEBTN),
						                 ifExist.VariableString(raw, HOMEBUTTON),
						                 list_latitude,
						                 list_longitude,
						                 ifExist.VariableString(raw, POINT), 
						                 ifExist.VariableString(raw, ANDROIDPHONEURL), 
						                 ifExist.VariableString(raw, ANDROIDTABLETURL),
						                 ifExist.VariableString(raw, IPHONEURL), 
						                 ifExist.VariableString(raw, IPADURL), 
						                 ifExist.VariableString(raw, URL));
		
		return finalView;
	}
	
	
	
	/**
	 * Builds a service entry from "class" and lower-case "title" only; both are optional, so an
	 * object missing these keys still yields a result with empty fields.
	 */
	public static RawJsonObjects.ServiceClassObj getServiceClassObjRawJson(JSONObject raw) throws JSONException {
		
		final String CLASS = "class";
		final String TITLE = "title";
		
		RawJsonObjects.ServiceClassObj service = new RawJsonObjects
				.ServiceClassObj(ifExist.VariableString(raw, CLASS), 
								 ifExist.VariableString(raw, TITLE));
		
		return service;
	}
	
	
	/**
	 * Builds an advert from "class", "Title", "link" and "HomeButton", each defaulting to "" when
	 * absent.
	 */
	public static RawJsonObjects.Advert getAdvertRawJson(JSONObject raw) throws JSONException {
		
		final String CLASS = "class";
		final String TITLE = "Title";
		final String LINK = "link";
		final String HOMEBUTTON = "HomeButton";
		
		RawJsonObjects.Advert ad = new RawJsonObjects
				.Advert(ifExist.VariableString(raw, CLASS),
						ifExist.VariableString(raw, TITLE),
						ifExist.VariableString(raw, LINK), 
						ifExist.VariableString(raw, HOMEBUTTON));
		
		
		return ad;
	}
	
	/**
	 * Builds an image-view screen. The "images" array is required and each element is read with
	 * getString; "class" and "Title" are optional.
	 */
	public static RawJsonObjects.ImageView getImageViewRawJson(JSONObject raw) throws JSONException {
		
		ArrayList<String> list_images = new ArrayList<String>();
		
		final String CLASS = "class";
		final String TITLE = "Title";
		final String IMAGES = "images";
		
		JSONArray jArr = raw.getJSONArray(IMAGES);
		for (int i = 0; i < jArr.length(); i++) {
			list_images.add(jArr.getString(i));
		}
		
		RawJsonObjects.ImageView IV = new RawJsonObjects
				.ImageView(ifExist.VariableString(raw, CLASS),
						   ifExist.VariableString(raw, TITLE),
						   list_images);
		
		return IV;
	}
	
	
	/**
	 * Builds a scroll-view screen whose "imagebg" is a single string. The "buttons" array is
	 * required, and each element must be an object, otherwise getJSONObject throws. Inside a
	 * button the keys are lower-case "title", "destination" and "id", while the screen's own
	 * heading key is "Title".
	 */
	public static RawJsonObjects.SV getSVRawJson(JSONObject raw) throws JSONException {
		
		ArrayList<RawJsonObjects.Btn> buttons = new ArrayList<RawJsonObjects.Btn>();
		
		final String CLASS = "class";
		final String TITLE = "Title";
		final String IMAGE = "image";
		final String IMAGEBG = "imagebg";
		final String BANNER = "banner";
		final String BUTTONS = "buttons";
		final String HOMEBUTTON = "HomeButton";
		final String SLIDEBTN = "slideBtn";
		final String title = "title";
		final String destination = "destination";
		final String id = "id";
		
		JSONArray jArr = raw.getJSONArray(BUTTONS);
		for (int i = 0; i < jArr.length(); i++) {
			// Each button is turned into a Btn in array order, so list position matches the
			// payload's button order.
			JSONObject jObj = jArr.getJSONObject(i);
			RawJsonObjects.Btn btn = new RawJsonObjects
					.Btn(ifExist.VariableString(jObj, title),
							ifExist.VariableString(jObj, destination),
							ifExist.VariableString(jObj, id));
			buttons.add(btn);
		}
		
		// Order passed is class, Title, imagebg, image, banner, buttons, HomeButton, slideBtn;
		// imagebg goes before image, the reverse of the constant declarations.
		RawJsonObjects.SV scrollView = new RawJsonObjects.
				SV(ifExist.VariableString(raw, CLASS), 
				   ifExist.VariableString(raw, TITLE),
				   ifExist.VariableString(raw, IMAGEBG),
				   ifExist.VariableString(raw, IMAGE), 
				   ifExist.VariableString(raw, BANNER),
				   buttons,
				   ifExist.VariableString(raw, HOMEBUTTON),
				   ifExist.VariableString(raw, SLIDEBTN));
		
		return scrollView;
	}
	
	/**
	 * Same as getSVRawJson except that "imagebg" is read as a required array of strings. A payload
	 * whose imagebg is a plain string makes getJSONArray throw here, so the V1 or V2 variant must
	 * match the payload's shape.
	 */
	public static RawJsonObjects.SVV2 getSVV2RawJson(JSONObject raw) throws JSONException {
		
		ArrayList<RawJsonObjects.Btn> buttons = new ArrayList<RawJsonObjects.Btn>();
		ArrayList<String> images = new ArrayList<String>();
		
		final String CLASS = "class";
		final String TITLE = "Title";
		final String IMAGE = "image";
		final String IMAGEBG = "imagebg";
		final String BANNER = "banner";
		final String BUTTONS = "buttons";
		final String HOMEBUTTON = "HomeButton";
		final String SLIDEBTN = "slideBtn";
		final String title = "title";
		final String destination = "destination";
		final String id = "id";
		
		JSONArray jArr = raw.getJSONArray(BUTTONS);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			RawJsonObjects.Btn btn = new RawJsonObjects
					.Btn(ifExist.VariableString(jObj, title),
							ifExist.VariableString(jObj, destination),
							ifExist.VariableString(jObj, id));
			buttons.add(btn);
		}
		
		// The button array variable is reused for the image list; by this point the buttons have
		// already been copied into Btn objects.
		jArr = raw.getJSONArray(IMAGEBG);
		for (int i = 0; i < jArr.length(); i++) {
			images.add(jArr.getString(i));
		}
		
		RawJsonObjects.SVV2 scrollView = new RawJsonObjects.
				SVV2(ifExist.VariableString(raw, CLASS), 
				   ifExist.VariableString(raw, TITLE),
				   images,
				   ifExist.VariableString(raw, IMAGE), 
				   ifExist.VariableString(raw, BANNER),
				   buttons,
				   ifExist.VariableString(raw, HOMEBUTTON),
				   ifExist.VariableString(raw, SLIDEBTN));
		
		return scrollView;
	}
	
	/**
	 * Builds a root screen, which has no title field: "class", a single "imagebg" string, "image"
	 * and the required "buttons" array parsed like the scroll view's buttons.
	 */
	public static RawJsonObjects.ROOT getROOTRawJson(JSONObject raw) throws JSONException {
		
		ArrayList<RawJsonObjects.Btn> buttons = new ArrayList<RawJsonObjects.Btn>();
		
		final String CLASS = "class";
		final String IMAGE = "image";
		final String IMAGEBG = "imagebg";
		final String BUTTONS = "buttons";
		final String title = "title";
		final String destination = "destination";
		final String id = "id";
		
		JSONArray jArr = raw.getJSONArray(BUTTONS);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			RawJsonObjects.Btn btn = new RawJsonObjects
					.Btn(ifExist.VariableString(jObj, title),
							ifExist.VariableString(jObj, destination),
							ifExist.VariableString(jObj, id));
			buttons.add(btn);
		}
		
		// Constructor order is class, imagebg, image, buttons.
		RawJsonObjects.ROOT root = new RawJsonObjects
				.ROOT(ifExist.VariableString(raw, CLASS),
					  ifExist.VariableString(raw, IMAGEBG),
					  ifExist.VariableString(raw, IMAGE),
					  buttons);
		
		return root;
	}
	
	
	/**
	 * Root variant in which "imagebg" is a required array of strings; a missing array or a string
	 * value throws JSONException.
	 */
	public static RawJsonObjects.ROOTV2 getROOTV2RawJson(JSONObject raw) throws JSONException {
		
		ArrayList<RawJsonObjects.Btn> buttons = new ArrayList<RawJsonObjects.Btn>();
		ArrayList<String> images = new ArrayList<String>();
		final String CLASS = "class";
		final String IMAGE = "image";
		final String IMAGEBG = "imagebg";
		final String BUTTONS = "buttons";
		final String title = "title";
		final String destination = "destination";
		final String id = "id";
		
		JSONArray jArr = raw.getJSONArray(BUTTONS);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			RawJsonObjects.Btn btn = new RawJsonObjects
					.Btn(ifExist.VariableString(jObj, title),
							ifExist.VariableString(jObj, destination),
							ifExist.VariableString(jObj, id));
			buttons.add(btn);
		}
		
		jArr = raw.getJSONArray(IMAGEBG);
		for (int i = 0; i < jArr.length(); i++) {
			images.add(jArr.getString(i));
		}
		
		RawJsonObjects.ROOTV2 root = new RawJsonObjects
				.ROOTV2(ifExist.VariableString(raw, CLASS),
					  images,
					  ifExist.VariableString(raw, IMAGE),
					  buttons);
		
		return root;
	}
	
	
	/**
	 * Builds a postcard screen from "class", "Title" and the required "images" array of strings.
	 */
	public static RawJsonObjects.PC getPCRawJson(JSONObject raw) throws JSONException {
		
		ArrayList<String> images = new ArrayList<String>();
		
		final String CLASS = "class";
		final String IMAGES = "images";
		final String title = "Title";

		JSONArray jArr = raw.getJSONArray(IMAGES);
		for (int i = 0; i < jArr.length(); i++) {
			String jObj = jArr.getString(i);
			images.add(jObj);
		}
		
		RawJsonObjects.PC pc = new RawJsonObjects
				.PC(ifExist.VariableString(raw, CLASS),
					ifExist.VariableString(raw, title),
					images);
		
		return pc;
	}
	
	
	/**
	 * Builds a map screen from the required "categories" array. Each category must be an object
	 * with a required "pois" array of objects. Each poi's twelve lower-case scalar keys are
	 * optional strings. Only "class" is read from the screen object itself; "Title", "image" and
	 * "listImage" are read from each category.
	 */
	public static RawJsonObjects.SM getMapRawJson(JSONObject raw) throws JSONException {
		
		ArrayList<RawJsonObjects.Poi> pois = new ArrayList<RawJsonObjects.Poi>();
		ArrayList<RawJsonObjects.MapCategory> maps = new ArrayList<RawJsonObjects.MapCategory>();
		
		final String CATEGORIES = "categories";
		final String CLASS = "class";
		final String TITLE = "Title";
		final String IMAGE = "image";
		final String LISTIMAGE = "listImage";
		final String POIS = "pois";
		final String title = "title";
		final String latitude = "latitude";
		final String longitude = "longitude";
		final String text = "text";
		final String point = "point";
		final String image = "image";
		final String androidPhoneUrl = "androidPhoneUrl";
		final String androidTabletUrl = "androidTabletUrl";
		final String iphoneUrl = "iphoneUrl";
		final String ipadUrl = "ipadUrl";
		final String finalview_id = "finalview_id";
		final String url = "url";
		
		JSONArray jArr = raw.getJSONArray(CATEGORIES);
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			
			// The pois array is looked up again for the loop bound and for each element; both
			// lookups reach the same array within one category.
			for (int l = 0; l < jObj.getJSONArray(POIS).length(); l++) {
				JSONObject object = jObj.getJSONArray(POIS).getJSONObject(l);
				// Positional order is title, latitude, longitude, text, point, image, the four
				// platform URLs, finalview_id, url; latitude and longitude stay strings.
				RawJsonObjects.Poi poi = new RawJsonObjects
						.Poi(ifExist.VariableString(object, title), 
							ifExist.VariableString(object, latitude), 
							ifExist.VariableString(object, longitude), 
							ifExist.VariableString(object, text), 
							ifExist.VariableString(object, point), 
							ifExist.VariableString(object, image),
							ifExist.VariableString(object, androidPhoneUrl), 
							ifExist.VariableString(object, androidTabletUrl), 
							ifExist.VariableString(object, iphoneUrl),
							ifExist.VariableString(object, ipadUrl), 
							ifExist.VariableString(object, finalview_id), 
							ifExist.VariableString(object, url));
				pois.add(poi);
			}
			
			// The category is created after its loop, so it holds every poi of that category in
			// payload order.
			RawJsonObjects.MapCategory map = new RawJsonObjects
					.MapCategory(ifExist.VariableString(jObj, TITLE),
						pois,
						ifExist.VariableString(jObj, IMAGE),
						ifExist.VariableString(jObj, LISTIMAGE));
			
			// A new list is started so the next category's pois do not land in the list just
			// passed to MapCategory; otherwise, with categories of 2 and 3 pois, the second would
			// be given a list of 5.
			pois = new ArrayList<RawJsonObjects.Poi>();
			maps.add(map);
		}
		
		RawJsonObjects.SM SM = new RawJsonObjects.SM(ifExist.VariableString(raw, CLASS), maps);
		
		return SM;
	}
	
	
	/**
	 * Parses the payload, takes the required "screens_data" object and then the required entry
	 * keyed by id; either one missing throws JSONException. The entry's "class" is compared
	 * case-insensitively, so "scrollview" still picks getSVRawJson. At most one slot of the result
	 * is filled and the rest stay null. An unknown or missing class leaves all eight slots null
	 * without throwing.
	 */
	public static RawJsonObjects.ScreensDataReturnObject getItemFromScreenData(String raw, String id) throws JSONException {
		
		RawJsonObjects.FV FV = null;
		RawJsonObjects.SV SV = null;
		RawJsonObjects.Advert AD = null;
		RawJsonObjects.ServiceClassObj SCO = null;
		RawJsonObjects.ImageView IV = null;
		RawJsonObjects.ROOT RT = null;
		RawJsonObjects.SM SM = null;
		RawJsonObjects.PC PC = null;
		
		final String SCRREN_DATA = "screens_data";
		final String FINALVIEW = "FinalView";
		final String SCROLLVIEW = "ScrollView";
		final String SERVICE = "Service";
		final String ADVERT = "Advert";
		final String IMGVIEW = "ImgView";
		final String ROOT = "Root";
		final String CLASS = "class";
		final String SUPERMAP = "SuperMap";
		final String POSTCARD = "Postcard";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject screenDataJSON = jObj.getJSONObject(SCRREN_DATA);
		jObj = screenDataJSON.getJSONObject(id);
		
		// A missing "class" key gives "", which matches none of the branches below.
		String clasValue = ifExist.VariableString(jObj, CLASS);
		
		// The first matching branch wins, and each builder may still throw when its own required
		// arrays are absent.
		if (clasValue.equalsIgnoreCase(SUPERMAP)) {
			SM = getMapRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(FINALVIEW)) {
			FV = getFinalViewRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(SCROLLVIEW)) {
			SV = getSVRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(SERVICE)) {
			SCO = getServiceClassObjRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(ADVERT)) {
			AD = getAdvertRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(IMGVIEW)) {
			IV = getImageViewRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(ROOT)) {
			RT = getROOTRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(POSTCARD)) {
			PC = getPCRawJson(jObj);
		}
		
		// Arguments go in the order FV, SV, AD, IV, SM, SCO, RT, PC, which differs from the
		// declaration order above; this must match the constructor's parameters.
		RawJsonObjects.ScreensDataReturnObject object = new RawJsonObjects
				.ScreensDataReturnObject(FV, SV, AD, IV, SM, SCO, RT, PC);
		
		return object;
	}
	
	
	/**
	 * Same lookup and dispatch as getItemFromScreenData, except that ScrollView goes to
	 * getSVV2RawJson and Root goes to getROOTV2RawJson, which read "imagebg" as an array. The
	 * other screen classes use the same builders in both methods, and an unmatched class still
	 * yields all-null slots.
	 */
	public static RawJsonObjects.ScreensDataReturnObjectV2 getItemFromScreenDataV2(String raw, String id) throws JSONException {
		
		RawJsonObjects.FV FV = null;
		RawJsonObjects.SVV2 SV = null;
		RawJsonObjects.Advert AD = null;
		RawJsonObjects.ServiceClassObj SCO = null;
		RawJsonObjects.ImageView IV = null;
		RawJsonObjects.ROOTV2 RT = null;
		RawJsonObjects.SM SM = null;
		RawJsonObjects.PC PC = null;
		
		final String SCRREN_DATA = "screens_data";
		final String FINALVIEW = "FinalView";
		final String SCROLLVIEW = "ScrollView";
		final String SERVICE = "Service";
		final String ADVERT = "Advert";
		final String IMGVIEW = "ImgView";
		final String ROOT = "Root";
		final String CLASS = "class";
		final String SUPERMAP = "SuperMap";
		final String POSTCARD = "Postcard";
		
		JSONObject jObj = new JSONObject(raw);
		JSONObject screenDataJSON = jObj.getJSONObject(SCRREN_DATA);
		jObj = screenDataJSON.getJSONObject(id);
		
		String clasValue = ifExist.VariableString(jObj, CLASS);
		
		if (clasValue.equalsIgnoreCase(SUPERMAP)) {
			SM = getMapRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(FINALVIEW)) {
			FV = getFinalViewRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(SCROLLVIEW)) {
			SV = getSVV2RawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(SERVICE)) {
			SCO = getServiceClassObjRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(ADVERT)) {
			AD = getAdvertRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(IMGVIEW)) {
			IV = getImageViewRawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(ROOT)) {
			RT = getROOTV2RawJson(jObj);
		} else if (clasValue.equalsIgnoreCase(POSTCARD)) {
			PC = getPCRawJson(jObj);
		}
		
		RawJsonObjects.ScreensDataReturnObjectV2 object = new RawJsonObjects
				.ScreensDataReturnObjectV2(FV, SV, AD, IV, SM, SCO, RT, PC);
		
		return object;
	}
}
