/*
 * Plain data holders for app-wide settings and per-screen descriptions. Each nested static class
 * exposes public String or ArrayList fields and has a constructor that stores its arguments
 * unchanged, with no parsing, checking or copying. Several classes nest others. Btn lists sit
 * inside scroll and root screens, Poi lists inside MapCategory, and MapCategory lists inside SM.
 * ScreensDataReturnObject and its V2 variant bundle one instance of each screen kind. Every value,
 * including switches, font sizes, coordinates and color channels, is held as a String, so any
 * numeric or boolean meaning is left to the code that reads the fields. All objects stay mutable
 * after construction, and no static or shared state exists.
 */
package com.selbelio.mHospitality;

import java.util.ArrayList;

public class RawJsonObjects {
    /**
     * App-wide settings in one flat object: identifiers, URLs, font names and sizes, alert and
     * button texts, and switches such as requestBool and voucherBool. These are Strings, not
     * booleans, so nothing here limits them to two values.
     */
    public static class Globals{
        public String hotelId, hotelName, hotelUrl, GANTracker, contact, booking, fromTitle, fontSizeTitle, font, fontSize, fontButton,
                fontSizeButton, BCAlert, NotificationsAlert, MsgToRoomAlert, NIAlert, CompleteFldAlert, DatesAlert,
                NoSupportAlert, StreamAlert, LocationAlert, SelectionAlert, TitleAlert1, TitleAlert2, MailBtn, PhoneBtn,
                CancelBtn, Weather, fontText, fontInstruction, fontTitleCell, fontDescriptionCell, fontSubtextCell, fontCategoryCell,
                fontTextMenu, fontSizeText, fontSizeInstruction, fontSizeTitleCell, fontSizeDescriptionCell, fontSizeSubtextCell,
                fontSizeCategoryCell, fontSizeTextMenu, menuDark, requestBool, reservationsBool, feedbackBool, settingsBool,
                messagesBool, voucherBool, globalUrl, version, rootId;

        /**
         * Takes 52 String parameters by position, in exactly the order the fields are declared
         * above. Because they all share one type, swapping two arguments still compiles and
         * silently stores each value in the other's field. Any caller must therefore follow this
         * order exactly.
         */
        public Globals(String hotelId, String hotelName, String hotelUrl, String GANTracker, String contact, String booking, String fromTitle, String fontSizeTitle, String font, String  fontSize, String fontButton, String fontSizeButton, String BCAlert, String NotificationsAlert, String MsgToRoomAlert, String NIAlert, String CompleteFldAlert, String DatesAlert, String NoSupportAlert, String StreamAlert, String LocationAlert, String SelectionAlert, String TitleAlert1, String TitleAlert2, String MailBtn, String PhoneBtn, String CancelBtn, String Weather, String fontText, String fontInstruction, String fontTitleCell, String fontDescriptionCell, String fontSubtextCell, String fontCategoryCell, String fontTextMenu, String fontSizeText, String fontSizeInstruction, String fontSizeTitleCell, String fontSizeDescriptionCell, String fontSizeSubtextCell, String fontSizeCategoryCell, String fontSizeTextMenu, String menuDark, String requestBool, String reservationsBool, String feedbackBool, String settingsBool, String messagesBool, String voucherBool, String globalUrl, String version, String rootId) {
            this.hotelId = hotelId;
            this.hotelName = hotelName;
            this.hotelUrl = hotelUrl;
            this.GANTracker = GANTracker;
            this.contact = contact;
            this.booking = booking;
            this.fromTitle = fromTitle;
            this.fontSizeTitle = fontSizeTitle;
            this.font = font;
            this. fontSize = fontSize;
            this.fontButton = fontButton;
            this.fontSizeButton = fontSizeButton;
            this.BCAlert = BCAlert;
            this.NotificationsAlert = NotificationsAlert;
            this.MsgToRoomAlert = MsgToRoomAlert;
            this.NIAlert = NIAlert;
            this.CompleteFldAlert = CompleteFldAlert;
            this.DatesAlert = DatesAlert;
            this.NoSupportAlert = NoSupportAlert;
            this.StreamAlert = StreamAlert;
            this.LocationAlert = LocationAlert;
            this.SelectionAlert = SelectionAlert;;
            this.TitleAlert1 = TitleAlert1;;
            this.TitleAlert2 = TitleAlert2;
            this.MailBtn = MailBtn;
            this.PhoneBtn = PhoneBtn;
            this.CancelBtn = CancelBtn;
            this.Weather = Weather;
            this.fontText = fontText;
            this.fontInstruction = fontInstruction;
            this.fontTitleCell = fontTitleCell;;
            this.fontDescriptionCell = fontDescriptionCell;
            this.fontSubtextCell = fontSubtextCell;
            this.fontCategoryCell = fontCategoryCell;
            this.fontTextMenu = fontTextMenu;
            this.fontSizeText = fontSizeText;
            this.fontSizeInstruction = fontSizeInstruction;
            this.fontSizeTitleCell = fontSizeTitleCell;
            this.fontSizeDescriptionCell = fontSizeDescriptionCell;
            this.fontSizeSubtextCell = fontSizeSubtextCell;
            this.fontSizeCategoryCell = fontSizeCategoryCell;;
            this.fontSizeTextMenu = fontSizeTextMenu;
            this.menuDark = menuDark;
            this.requestBool = requestBool;
            this.reservationsBool = reservationsBool;
            this.feedbackBool = feedbackBool;
            this.settingsBool = settingsBool;
            this.messagesBool = messagesBool;;
            this.voucherBool = voucherBool;
            this.globalUrl = globalUrl;
            this.version = version;
            this.rootId = rootId;
        }
    }

    /**
     * One navigation button with a title, a destination and an id. Lists of these are held by SV,
     * SVV2, ROOT and ROOTV2.
     */
    public static class Btn{
        public String title, destination, id;

        public Btn(String title, String destination, String id) {
            this.title = title;
            this.destination = destination;
            this.id = id;
        }
    }

    /**
     * One map point. Latitude and longitude stay as text, and separate URL fields exist for phone
     * and tablet variants on two device families. Poi lists are grouped under MapCategory.pois.
     */
    public static class Poi{
        public String title, latitude, longitude, text, point, image, androidPhoneUrl, androidTabletUrl, iphoneUrl, ipadUrl, finalview_id, url;

        /**
         * Parameter order matches the field order. Since all twelve are Strings, a positional
         * mix-up such as passing longitude before latitude compiles without complaint.
         */
        public Poi(String title, String latitude, String longitude, String text, String point, String image, String androidPhoneUrl, String androidTabletUrl, String iphoneUrl, String ipadUrl, String finalview_id, String url){
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
            this.text = text;
            this.point = point;
            this.image = image;
            this.androidPhoneUrl = androidPhoneUrl;
            this.androidTabletUrl = androidTabletUrl;
            this.iphoneUrl = iphoneUrl;
            this.ipadUrl = ipadUrl;
            this.finalview_id = finalview_id;
            this.url = url;
        }
    }

    /**
     * A named group of points with two image strings, one of them for list display. Together with
     * SM and Poi it forms a three-level tree: SM holds MapCategory objects, which hold Poi
     * objects.
     */
    public static class MapCategory{
        public String Title, image, listImage;
        public ArrayList<Poi> pois;

        /**
         * The pois list comes second, between Title and image, unlike the field declaration order.
         * The list is stored by reference, so later changes to the caller's list show through this
         * object.
         */
        public MapCategory(String Title, ArrayList<Poi> pois, String image, String listImage){
            this.Title = Title;
            this.pois = pois;
            this.image = image;
            this.listImage = listImage;
        }
    }

    /**
     * Map screen: a clas tag plus the categories to show. The constructor's clasS parameter is
     * assigned to the clas field.
     */
    public static class SM {
        public String clas;
        public ArrayList<MapCategory> lista;

        public SM(String clasS, ArrayList<MapCategory> list){
            clas = clasS;
            lista = list;
        }
    }

    /**
     * Advertising screen with a clas tag, a Title, a link and a HomeButton value, all kept as
     * plain Strings.
     */
    public static class Advert{
        public String clas, Title, link, HomeButton;

        public Advert(String clas, String Title, String link, String HomeButton){
            this.clas = clas;
            this.Title = Title;
            this.link = link;
            this.HomeButton = HomeButton;
        }
    }

    /**
     * Detail screen that mixes five list fields (Title, images, text, latitude, longitude) with
     * single Strings. Nothing here ties the list lengths together, so entry i of one list pairing
     * with entry i of another is not enforced.
     */
    public static class FV {
        public String clas, hiddenBtn, slideBtn, HomeButton, point, androidPhoneUrl, androidTabletUrl, iphoneUrl, ipadUrl, url;
        public ArrayList<String> Title, images, text, latitude, longitude;

        /**
         * Argument order interleaves types: clas, three lists, three button Strings, the latitude
         * and longitude lists, then point and the five URL Strings. All lists are kept by
         * reference.
         */
        public FV(String clas, ArrayList<String> Title, ArrayList<String> images, ArrayList<String> text, String hiddenBtn, String slideBtn, String HomeButton, ArrayList<String> latitude, ArrayList<String> longitude, String point, String androidPhoneUrl, String androidTabletUrl, String iphoneUrl, String ipadUrl, String url){
            this.clas = clas;
            this.Title = Title;
            this.images = images;
            this.text = text;
            this.hiddenBtn = hiddenBtn;
            this.slideBtn = slideBtn;
            this.HomeButton = HomeButton;
            this.latitude = latitude;
            this.longitude = longitude;
            this.point = point;
            this.androidPhoneUrl = androidPhoneUrl;
            this.androidTabletUrl = androidTabletUrl;
            this.iphoneUrl = iphoneUrl;
            this.ipadUrl = ipadUrl;
            this.url = url;
        }
    }

    /**
     * Scroll screen with a single background image string, one image, a banner, a button list and
     * two button Strings.
     */
    public static class SV {
        public String clas, Title, imagebg, image, banner, SlideBtn, HomeBtn;
        public ArrayList<Btn> buttons;

        /**
         * HomeBtn comes before SlideBtn here, the reverse of their declaration order. For example,
         * new SV(c, t, bg, img, ban, btns, "h", "s") sets HomeBtn="h" and SlideBtn="s".
         */
        public SV(String clas, String Title, String imagebg, String image, String banner, ArrayList<Btn> buttons, String HomeBtn, String SlideBtn){
            this.clas = clas;
            this.Title = Title;
            this.imagebg = imagebg;
            this.image = image;
            this.banner = banner;
            this.SlideBtn = SlideBtn;
            this.buttons = buttons;
            this.HomeBtn = HomeBtn;
        }
    }
    /**
     * Same as SV except that imagebg is a list of Strings rather than one String. Everything else,
     * including the button list, is unchanged.
     */
    public static class SVV2 {
        public String clas, Title, image, banner, SlideBtn, HomeBtn;
        public ArrayList<Btn> buttons;
        public ArrayList<String> imagebg;

        /**
         * Keeps SV's parameter order, with HomeBtn before SlideBtn. The only difference is that
         * the third argument is a list.
         */
        public SVV2(String clas, String Title, ArrayList<String> imagebg, String image, String banner, ArrayList<Btn> buttons, String HomeBtn, String SlideBtn){
            this.clas = clas;
            this.Title = Title;
            this.imagebg = imagebg;
            this.image = image;
            this.banner = banner;
            this.SlideBtn = SlideBtn;
            this.buttons = buttons;
            this.HomeBtn = HomeBtn;
        }
    }

    /**
     * Color with four channels held as text. Fields are declared A, B, G, R, but the constructor
     * takes R, G, B, A. For example, new TitleColor("255", "128", "0", "1") yields R="255",
     * G="128", B="0", A="1".
     */
    public static class TitleColor {
        public String A, B, G, R;

        /**
         * Each argument is assigned to the field of the same name, so the declaration order of the
         * fields has no effect on which value goes where.
         */
        public TitleColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    /**
     * TextColor and every color class after it, up to BackgroundViewColor, repeats TitleColor's
     * layout and its R, G, B, A constructor order. These are twelve unrelated types with no shared
     * supertype, so one cannot be passed where another is expected.
     */
    public static class TextColor {
        public String A, B, G, R;

        public TextColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class TextBgColor {
        public String A, B, G, R;

        public TextBgColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class BackgroundColor {
        public String A, B, G, R;

        public BackgroundColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class TitleCellColor {
        public String A, B, G, R;

        public TitleCellColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class DescriptionCellColor {
        public String A, B, G, R;

        public DescriptionCellColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class SubTextCellColor {
        public String A, B, G, R;

        public SubTextCellColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class CategoryCellColor {
        public String A, B, G, R;

        public CategoryCellColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class ButtonColor {
        public String A, B, G, R;

        public ButtonColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class PickerBgColor {
        public String A, B, G, R;

        public PickerBgColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class InstructionColor {
        public String A, B, G, R;

        public InstructionColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }
    public static class BackgroundViewColor {
        public String A, B, G, R;

        public BackgroundViewColor(String R, String G, String B, String A){
            this.A = A;
            this.B = B;
            this.G = G;
            this.R = R;

        }
    }

    /**
     * Image screen: a clas tag, a Title, and the list of image strings, stored by reference.
     */
    public static class ImageView{
        public String clas, Title;
        public ArrayList<String> images;

        public ImageView(String clas, String Title, ArrayList<String> images ){
            this.clas = clas;
            this.Title = Title;
            this.images = images;
        }
    }

    /**
     * Root screen with a single background image string, one image and the button list.
     */
    public static class ROOT {
        public String clas, imagebg, image;
        public ArrayList<Btn> buttons;

        public ROOT(String clas, String imagebg, String image, ArrayList<Btn> buttons){
            this.clas = clas;
            this.imagebg = imagebg;
            this.image = image;
            this.buttons = buttons;
        }
    }

    /**
     * Same as ROOT except that imagebg is a list of Strings, matching the change from SV to SVV2.
     */
    public static class ROOTV2 {
        public String clas, image;
        public ArrayList<Btn> buttons;
        public ArrayList<String> imagebg;

        public ROOTV2(String clas, ArrayList<String> imagebg, String image, ArrayList<Btn> buttons){
            this.clas = clas;
            this.imagebg = imagebg;
            this.image = image;
            this.buttons = buttons;
        }
    }

    /**
     * Postcard-style screen: a clas tag, a Title and a list of image strings.
     */
    public static class PC {
        public String clas, Title;
        public ArrayList<String> images;

        /**
         * The third parameter, named list, becomes the images field. The same list object is kept,
         * not a copy.
         */
        public PC(String clas, String Title, ArrayList<String> list){
            this.clas = clas;
            this.Title = Title;
            this.images = list;
        }

    }

    /**
     * Holds one slot per screen kind. The constructor checks none of its eight arguments, so any
     * slot a caller passes as null stays null, and readers must expect that.
     */
    public static class ScreensDataReturnObject{
        public FV FINALVIEW;
        public SV SCROLLVIEW;
        public Advert AD;
        public ImageView IMGVIEW;
        public SM MAP;
        public ServiceClassObj SERVICE;
        public ROOT ROOT;
        /**
         * The fields ROOT and PC share their names with their types. This compiles because Java
         * resolves type names and field names separately. Inside this class, a bare ROOT or PC in
         * an expression refers to the field.
         */
        public PC PC;

        /**
         * Argument order is final view, scroll view, ad, image view, map, service, root,
         * postcards, which differs from the order of the field names.
         */
        public ScreensDataReturnObject(FV finalView, SV scrollView, Advert ad, ImageView imgView, SM map, ServiceClassObj service, ROOT root, PC postcards){
            this.FINALVIEW = finalView;
            this.SCROLLVIEW = scrollView;
            this.AD = ad;
            this.IMGVIEW = imgView;
            this.MAP = map;
            this.SERVICE = service;
            this.ROOT = root;
            this.PC = postcards;
        }
    }

    /**
     * Has the same eight slots and argument order as ScreensDataReturnObject. Only SCROLLVIEW
     * (SVV2) and ROOT (ROOTV2) change type, each taking a list of background images. The other six
     * slot types are shared, so their objects fit either bundle.
     */
    public static class ScreensDataReturnObjectV2{
        public FV FINALVIEW;
        public SVV2 SCROLLVIEW;
        public Advert AD;
        public ImageView IMGVIEW;
        public SM MAP;
        public ServiceClassObj SERVICE;
        public ROOTV2 ROOT;
        public PC PC;

        public ScreensDataReturnObjectV2(FV finalView, SVV2 scrollView, Advert ad, ImageView imgView, SM map, ServiceClassObj service, ROOTV2 root, PC postcards){
            this.FINALVIEW = finalView;
            this.SCROLLVIEW = scrollView;
            this.AD = ad;
            this.IMGVIEW = imgView;
            this.MAP = map;
            this.SERVICE = service;
            this.ROOT = root;
            this.PC = postcards;
        }
    }

    /**
     * Service screen with a clas tag and a title. It is declared after the two bundles that use
     * it, which Java permits for nested classes.
     */
    public static class ServiceClassObj {
        public String clas, title;

        public ServiceClassObj(String clas, String title){
            this.clas = clas;
            this.title = title;
        }
    }
}
