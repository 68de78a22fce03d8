/*
 * Holds view ID constants. The ID_ group are int literals, so they do not follow a regenerated R
 * class. The named group at the end copies fields of the app's R.id class, so it follows whatever
 * IDs the build assigns.
 */
package unnamed;

/**
 * Resource ID constants.
 */
public abstract class ResourceIds2 {
    /**
     * Each name in the ID_ group is its value written in hexadecimal. For example, 0x7F0A025B =
     * 2130706432 + 655360 + 603 = 2131362395. A new entry should be checked the same way.
     */
    public static final int ID_7F0A025B = 2131362395;
    public static final int ID_7F0A025C = 2131362396;
    public static final int ID_7F0A025D = 2131362397;
    public static final int ID_7F0A0265 = 2131362405;
    public static final int ID_7F0A0266 = 2131362406;
    public static final int ID_7F0A027C = 2131362428;
    public static final int ID_7F0A0282 = 2131362434;
    public static final int ID_7F0A0283 = 2131362435;
    public static final int ID_7F0A028D = 2131362445;
    public static final int ID_7F0A0293 = 2131362451;
    public static final int ID_7F0A0294 = 2131362452;
    public static final int ID_7F0A0295 = 2131362453;
    public static final int ID_7F0A0299 = 2131362457;
    public static final int ID_7F0A029D = 2131362461;
    public static final int ID_7F0A02C6 = 2131362502;
    public static final int ID_7F0A02C7 = 2131362503;
    public static final int ID_7F0A02C8 = 2131362504;
    public static final int ID_7F0A02C9 = 2131362505;
    public static final int ID_7F0A02CA = 2131362506;
    public static final int ID_7F0A02CB = 2131362507;
    public static final int ID_7F0A02D0 = 2131362512;
    public static final int ID_7F0A02D1 = 2131362513;
    public static final int ID_7F0A02D2 = 2131362514;
    public static final int ID_7F0A02D3 = 2131362515;
    public static final int ID_7F0A02D4 = 2131362516;
    public static final int ID_7F0A02D5 = 2131362517;
    /**
     * From here the low IDs alternate with the continuing 02D6 run, so the list is not sorted by
     * value and finding a number means searching the whole list.
     */
    public static final int ID_7F0A000C = 2131361804;
    public static final int ID_7F0A02D6 = 2131362518;
    public static final int ID_7F0A000D = 2131361805;
    public static final int ID_7F0A02D7 = 2131362519;
    public static final int ID_7F0A006E = 2131361902;
    public static final int ID_7F0A02D8 = 2131362520;
    public static final int ID_7F0A0077 = 2131361911;
    public static final int ID_7F0A02D9 = 2131362521;
    public static final int ID_7F0A00C2 = 2131361986;
    public static final int ID_7F0A02DA = 2131362522;
    public static final int ID_7F0A00CC = 2131361996;
    public static final int ID_7F0A02DB = 2131362523;
    public static final int ID_7F0A0108 = 2131362056;
    public static final int ID_7F0A02DC = 2131362524;
    public static final int ID_7F0A0133 = 2131362099;
    public static final int ID_7F0A02DD = 2131362525;
    public static final int ID_7F0A0189 = 2131362185;
    public static final int ID_7F0A02DE = 2131362526;
    public static final int ID_7F0A0247 = 2131362375;
    public static final int ID_7F0A02DF = 2131362527;
    public static final int ID_7F0A0248 = 2131362376;
    public static final int ID_7F0A02E0 = 2131362528;
    public static final int ID_7F0A0249 = 2131362377;
    public static final int ID_7F0A02E1 = 2131362529;
    public static final int ID_7F0A024A = 2131362378;
    public static final int ID_7F0A02E2 = 2131362530;
    public static final int ID_7F0A024B = 2131362379;
    public static final int ID_7F0A02E3 = 2131362531;
    public static final int ID_7F0A024C = 2131362380;
    public static final int ID_7F0A02E4 = 2131362532;
    public static final int ID_7F0A024D = 2131362381;
    public static final int ID_7F0A02E5 = 2131362533;
    public static final int ID_7F0A024E = 2131362382;
    public static final int ID_7F0A02E6 = 2131362534;
    public static final int ID_7F0A024F = 2131362383;
    public static final int ID_7F0A02E7 = 2131362535;
    public static final int ID_7F0A0250 = 2131362384;
    public static final int ID_7F0A02E9 = 2131362537;
    public static final int ID_7F0A0252 = 2131362386;
    public static final int ID_7F0A02EA = 2131362538;
    public static final int ID_7F0A0253 = 2131362387;
    public static final int ID_7F0A02EB = 2131362539;
    public static final int ID_7F0A0254 = 2131362388;
    public static final int ID_7F0A02EC = 2131362540;
    public static final int ID_7F0A0255 = 2131362389;
    public static final int ID_7F0A02ED = 2131362541;
    public static final int ID_7F0A0258 = 2131362392;
    public static final int ID_7F0A02EE = 2131362542;
    public static final int ID_7F0A0259 = 2131362393;
    public static final int ID_7F0A02EF = 2131362543;
    public static final int ID_7F0A025A = 2131362394;
    public static final int ID_7F0A02F1 = 2131362545;
    public static final int ID_7F0A02F2 = 2131362546;
    public static final int ID_7F0A02F3 = 2131362547;
    public static final int ID_7F0A02F4 = 2131362548;
    public static final int ID_7F0A02F5 = 2131362549;
    public static final int ID_7F0A02F6 = 2131362550;
    public static final int ID_7F0A02F7 = 2131362551;
    public static final int ID_7F0A02F8 = 2131362552;
    public static final int ID_7F0A02F9 = 2131362553;
    public static final int ID_7F0A02FA = 2131362554;
    public static final int ID_7F0A02FB = 2131362555;
    public static final int ID_7F0A02FF = 2131362559;
    public static final int ID_7F0A0300 = 2131362560;
    public static final int ID_7F0A0302 = 2131362562;
    public static final int ID_7F0A0303 = 2131362563;
    public static final int ID_7F0A0304 = 2131362564;
    public static final int ID_7F0A0309 = 2131362569;
    public static final int ID_7F0A030A = 2131362570;
    public static final int ID_7F0A030C = 2131362572;
    public static final int ID_7F0A0315 = 2131362581;
    public static final int ID_7F0A0316 = 2131362582;
    public static final int ID_7F0A0317 = 2131362583;
    public static final int ID_7F0A0319 = 2131362585;
    public static final int ID_7F0A031B = 2131362587;
    public static final int ID_7F0A031C = 2131362588;
    public static final int ID_7F0A031D = 2131362589;
    public static final int ID_7F0A031E = 2131362590;
    public static final int ID_7F0A0320 = 2131362592;
    public static final int ID_7F0A0321 = 2131362593;
    public static final int ID_7F0A0322 = 2131362594;
    public static final int ID_7F0A0323 = 2131362595;
    public static final int ID_7F0A0324 = 2131362596;
    public static final int ID_7F0A0325 = 2131362597;
    public static final int ID_7F0A0326 = 2131362598;
    public static final int ID_7F0A0328 = 2131362600;
    public static final int ID_7F0A0329 = 2131362601;
    public static final int ID_7F0A032A = 2131362602;
    public static final int ID_7F0A032B = 2131362603;
    public static final int ID_7F0A032C = 2131362604;
    public static final int ID_7F0A032D = 2131362605;
    public static final int ID_7F0A032E = 2131362606;
    public static final int ID_7F0A032F = 2131362607;
    public static final int ID_7F0A0330 = 2131362608;
    public static final int ID_7F0A0331 = 2131362609;
    public static final int ID_7F0A0337 = 2131362615;
    public static final int ID_7F0A0339 = 2131362617;
    public static final int ID_7F0A033A = 2131362618;
    public static final int ID_7F0A0348 = 2131362632;
    public static final int ID_7F0A0349 = 2131362633;
    public static final int ID_7F0A034A = 2131362634;
    public static final int ID_7F0A034B = 2131362635;
    public static final int ID_7F0A034C = 2131362636;
    public static final int ID_7F0A034D = 2131362637;
    public static final int ID_7F0A034E = 2131362638;
    public static final int ID_7F0A034F = 2131362639;
    public static final int ID_7F0A0350 = 2131362640;
    public static final int ID_7F0A0351 = 2131362641;
    public static final int ID_7F0A0352 = 2131362642;
    public static final int ID_7F0A0353 = 2131362643;
    public static final int ID_7F0A0354 = 2131362644;
    public static final int ID_7F0A0355 = 2131362645;
    public static final int ID_7F0A0367 = 2131362663;
    public static final int ID_7F0A0368 = 2131362664;
    public static final int ID_7F0A037B = 2131362683;
    public static final int ID_7F0A052F = 2131363119;
    public static final int ID_7F0A0531 = 2131363121;
    public static final int ID_7F0A0532 = 2131363122;
    public static final int ID_7F0A0533 = 2131363123;
    public static final int ID_7F0A0575 = 2131363189;
    public static final int ID_7F0A0576 = 2131363190;
    public static final int ID_7F0A0577 = 2131363191;
    public static final int ID_7F0A057D = 2131363197;
    public static final int ID_7F0A05C7 = 2131363271;
    public static final int ID_7F0A05CA = 2131363274;
    public static final int ID_7F0A05CC = 2131363276;
    public static final int ID_7F0A062D = 2131363373;
    public static final int ID_7F0A066C = 2131363436;
    public static final int ID_7F0A066E = 2131363438;
    public static final int ID_7F0A0677 = 2131363447;
    public static final int ID_7F0A06A5 = 2131363493;
    /**
     * Names here differ from the R.id names they read; for example, closeButton is
     * ibg_dialog_close and container is ibg_thanks_container. They come in three runs by R.id
     * prefix: dialog, then thanks, then onboarding.
     */
    public static final int dialogContent = com.dranerex.podcastguru.R.id.ibg_dialog_content;
    public static final int dialogContainer = com.dranerex.podcastguru.R.id.ibg_dialog_container;
    public static final int dialogTitle = com.dranerex.podcastguru.R.id.ibg_dialog_title;
    public static final int crossButton = com.dranerex.podcastguru.R.id.ibg_dialog_cross;
    public static final int headerLayout = com.dranerex.podcastguru.R.id.ibg_dialog_header;
    public static final int headerArrow = com.dranerex.podcastguru.R.id.ibg_dialog_header_arrow;
    public static final int headerCountBadge = com.dranerex.podcastguru.R.id.ibg_dialog_header_badge;
    public static final int itemsList = com.dranerex.podcastguru.R.id.ibg_dialog_list;
    public static final int closeButton = com.dranerex.podcastguru.R.id.ibg_dialog_close;
    public static final int container = com.dranerex.podcastguru.R.id.ibg_thanks_container;
    public static final int root = com.dranerex.podcastguru.R.id.ibg_thanks_root;
    public static final int successIcon = com.dranerex.podcastguru.R.id.ibg_thanks_icon;
    public static final int successHeader = com.dranerex.podcastguru.R.id.ibg_thanks_header;
    public static final int thanksMessage = com.dranerex.podcastguru.R.id.ibg_thanks_message;
    public static final int thanksSubtitle = com.dranerex.podcastguru.R.id.ibg_thanks_subtitle;
    public static final int pager_onboarding = com.dranerex.podcastguru.R.id.ibg_onboarding_pager;
    public static final int btn_next = com.dranerex.podcastguru.R.id.ibg_onboarding_next;
    public static final int btn_skip = com.dranerex.podcastguru.R.id.ibg_onboarding_skip;
    public static final int dot_indicator = com.dranerex.podcastguru.R.id.ibg_onboarding_dots;
    public static final int onboarding_image = com.dranerex.podcastguru.R.id.ibg_onboarding_image;
    public static final int onboarding_title = com.dranerex.podcastguru.R.id.ibg_onboarding_title;
    public static final int onboarding_text = com.dranerex.podcastguru.R.id.ibg_onboarding_text;
}
