package de.dalrenor.goldsilberrechner;

public final class R {

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131296259;
        public static int app_version = 2131296260;
        public static int author = 2131296261;
        public static int calculate = 2131296262;
        public static int copyright = 2131296272;
        public static int currency = 2131296273;
        public static int data_source = 2131296274;
        public static int exchange_date = 2131296278;
        public static int fine_ounces = 2131296279;
        public static int fine_weight = 2131296280;
        public static int fineness = 2131296281;
        public static int gold = 2131296282;
        public static int historical = 2131296283;
        public static int historical_input = 2131296284;
        public static int invalid = 2131296287;
        public static int karat = 2131296288;
        public static int loading = 2131296289;
        public static int manual = 2131296356;
        public static int metal = 2131296357;
        public static int metal_date = 2131296358;
        public static int notice = 2131296361;
        public static int price = 2131296362;
        public static int reset = 2131296365;
        public static int result = 2131296366;
        public static int silver = 2131296368;
        public static int sterling = 2131296374;
        public static int unavailable = 2131296380;
        public static int unit = 2131296381;
        public static int website = 2131296382;
        public static int weight = 2131296383;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_GoldSilberRechner = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int locale_config = 2131492866;

        private xml() {
        }
    }

    private R() {
    }
}
