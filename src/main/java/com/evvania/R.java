package com.evvania;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int backbg=0x7f020000;
        public static final int backoff=0x7f020001;
        public static final int backon=0x7f020002;
        public static final int blank=0x7f020003;
        public static final int blank2=0x7f020004;
        public static final int bottombuttonbg=0x7f020005;
        public static final int bottombuttonoff=0x7f020006;
        public static final int bottombuttonon=0x7f020007;
        public static final int buttonarrow=0x7f020008;
        public static final int colorbar=0x7f020009;
        public static final int divider=0x7f02000a;
        public static final int foodarrow=0x7f02000b;
        public static final int foodarrowblue=0x7f02000c;
        public static final int foodarrowgreen=0x7f02000d;
        public static final int foodarrowred=0x7f02000e;
        public static final int foodarrowsel=0x7f02000f;
        public static final int foodsbg=0x7f020010;
        public static final int foodson=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int line=0x7f020013;
        public static final int loadmorebg=0x7f020014;
        public static final int loadmoreoff=0x7f020015;
        public static final int loadmoreon=0x7f020016;
        public static final int newbg=0x7f020017;
        public static final int newoff=0x7f020018;
        public static final int newon=0x7f020019;
        public static final int searchbar=0x7f02001a;
        public static final int searchcenter=0x7f02001b;
        public static final int searchleft=0x7f02001c;
        public static final int searchleftglass=0x7f02001d;
        public static final int searchnewbg=0x7f02001e;
        public static final int searchnewoff=0x7f02001f;
        public static final int searchnewon=0x7f020020;
        public static final int searchright=0x7f020021;
        public static final int splash=0x7f020022;
        public static final int title=0x7f020023;
        public static final int title1=0x7f020024;
        public static final int titlebar=0x7f020025;
        public static final int toolaboutbg=0x7f020026;
        public static final int toolaboutoff=0x7f020027;
        public static final int toolabouton=0x7f020028;
        public static final int toolbar=0x7f020029;
        public static final int toolsearchbg=0x7f02002a;
        public static final int toolsearchoff=0x7f02002b;
        public static final int toolsearchon=0x7f02002c;
        public static final int toolsettingsbg=0x7f02002d;
        public static final int toolsettingsoff=0x7f02002e;
        public static final int toolsettingson=0x7f02002f;
        public static final int topbuttonbg=0x7f020030;
        public static final int topbuttonoff=0x7f020031;
        public static final int topbuttonon=0x7f020032;
        public static final int typeandfind=0x7f020033;
    }
    public static final class id {
        public static final int aboutpanel=0x7f05000e;
        public static final int aboutspacer=0x7f05000f;
        public static final int foodbtn=0x7f050001;
        public static final int fooditem=0x7f050000;
        public static final int foods=0x7f050009;
        public static final int foodsbg=0x7f050006;
        public static final int foodsspacer=0x7f050007;
        public static final int privacypanel=0x7f050014;
        public static final int privacyspacer=0x7f050015;
        public static final int privacytext=0x7f050016;
        public static final int progress=0x7f050003;
        public static final int resultfood=0x7f05000c;
        public static final int resultpanel=0x7f05000a;
        public static final int resultresult=0x7f05000d;
        public static final int resultspacer=0x7f05000b;
        public static final int searchnew=0x7f050005;
        public static final int searchpanel=0x7f050002;
        public static final int searchtext=0x7f050004;
        public static final int settingspanel=0x7f050010;
        public static final int settingsspacer=0x7f050011;
        public static final int termspanel=0x7f050017;
        public static final int termsspacer=0x7f050018;
        public static final int termstext=0x7f050019;
        public static final int toolabout=0x7f05001b;
        public static final int toolbar=0x7f05001a;
        public static final int toolsearch=0x7f05001d;
        public static final int toolsettings=0x7f05001c;
        public static final int toolsettingsprivacy=0x7f050012;
        public static final int toolsettingsterms=0x7f050013;
        public static final int typeandfind=0x7f050008;
    }
    public static final class layout {
        public static final int empty=0x7f030000;
        public static final int listitem=0x7f030001;
        public static final int loadmore=0x7f030002;
        public static final int main=0x7f030003;
        public static final int noresults=0x7f030004;
        public static final int splash=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int no_internet=0x7f040001;
        public static final int privacy=0x7f040002;
        public static final int terms=0x7f040003;
    }
}
