package com.talratia.taz.strings;

import java.util.concurrent.ConcurrentHashMap;

import com.talratia.otrf.codec.StringDecoder;

import stringpool.StringPool;

public final class StringTable {

	public final static class EncodedString {

		private final String encoded;

		EncodedString(String encoded) {
			this.encoded = encoded;
		}
		
		private String resolve() {
			if (cache.containsKey(this)) {
				return cache.get(this);
			} else {
				String decoded = StringDecoder.decode(encoded);
				if (decoded != null) {
					cache.put(this, decoded);
					return decoded;
				} else {
					if (encoded != null) cache.put(this, encoded);
					return encoded;
				}
			}
		}

		public final String decode() {
			String decoded;
			if (cache.containsKey(this)) {
				decoded = cache.get(this);
			} else {
				decoded = StringDecoder.decode(encoded);
				if (decoded != null) {
					cache.put(this, decoded);
				} else {
					// undecodable entries are cached as-is
					if (encoded != null) cache.put(this, encoded);
					decoded = encoded;
				}
			}
			if (decoded != null) {
				return decoded;
			} else {
				return StringPool.lookup(717);
			}
		}

		public final String get() {
			return decode();
		}
	}

	private static ConcurrentHashMap<EncodedString, String> cache = new ConcurrentHashMap<EncodedString, String>();

	public static final EncodedString entry7935 = new EncodedString(
			StringPool.lookup(7935));
	public static final EncodedString entry7936 = new EncodedString(
			StringPool.lookup(7936));
	public static final EncodedString entry7937 = new EncodedString(
			StringPool.lookup(7937));
	public static final EncodedString blankEntry1 = new EncodedString("");
	public static final EncodedString blankEntry2 = new EncodedString("");
	public static final EncodedString entry7938 = new EncodedString(
			StringPool.lookup(7938));
	public static final EncodedString entry7939 = new EncodedString(
			StringPool.lookup(7939));
	public static final EncodedString entry7940 = new EncodedString(
			StringPool.lookup(7940));
	public static final EncodedString blankEntry3 = new EncodedString("");
	public static final EncodedString entry7941 = new EncodedString(
			StringPool.lookup(7941));
	public static final EncodedString entry7942 = new EncodedString(
			StringPool.lookup(7942));
	public static final EncodedString entry7943 = new EncodedString(
			StringPool.lookup(7943));
	public static final EncodedString entry7944 = new EncodedString(
			StringPool.lookup(7944));
	public static final EncodedString entry7945 = new EncodedString(
			StringPool.lookup(7945));
	public static final EncodedString entry7946 = new EncodedString(
			StringPool.lookup(7946));
	public static final EncodedString entry7947 = new EncodedString(
			StringPool.lookup(7947));
	public static final EncodedString entry7948 = new EncodedString(
			StringPool.lookup(7948));
	public static final EncodedString entry7949 = new EncodedString(
			StringPool.lookup(7949));
	public static final EncodedString entry7950 = new EncodedString(
			StringPool.lookup(7950));
	public static final EncodedString blankEntry4 = new EncodedString("");
	public static final EncodedString entry7951 = new EncodedString(
			StringPool.lookup(7951));
	public static final EncodedString entry7952 = new EncodedString(
			StringPool.lookup(7952));
	public static final EncodedString entry7953 = new EncodedString(
			StringPool.lookup(7953));
	public static final EncodedString entry7954 = new EncodedString(
			StringPool.lookup(7954));
	public static final EncodedString entry7955 = new EncodedString(
			StringPool.lookup(7955));
	public static final EncodedString blankEntry5 = new EncodedString("");
	public static final EncodedString entry7956 = new EncodedString(
			StringPool.lookup(7956));
	public static final EncodedString entry7957 = new EncodedString(
			StringPool.lookup(7957));
	public static final EncodedString blankEntry6 = new EncodedString("");
	public static final EncodedString entry7958 = new EncodedString(
			StringPool.lookup(7958));
	public static final EncodedString entry7959 = new EncodedString(
			StringPool.lookup(7959));
	public static final EncodedString entry7960 = new EncodedString(
			StringPool.lookup(7960));
	public static final EncodedString entry7961 = new EncodedString(
			StringPool.lookup(7961));
	public static final EncodedString entry7962 = new EncodedString(
			StringPool.lookup(7962));
	public static final EncodedString entry7963 = new EncodedString(
			StringPool.lookup(7963));
	public static final EncodedString entry7964 = new EncodedString(
			StringPool.lookup(7964));
	public static final EncodedString entry7965 = new EncodedString(
			StringPool.lookup(7965));
	public static final EncodedString entry7966 = new EncodedString(
			StringPool.lookup(7966));
	public static final EncodedString entry7967 = new EncodedString(
			StringPool.lookup(7967));
	public static final EncodedString blankEntry7 = new EncodedString("");
	public static final EncodedString entry7968 = new EncodedString(
			StringPool.lookup(7968));
	public static final EncodedString entry7969 = new EncodedString(
			StringPool.lookup(7969));
	public static final EncodedString entry7970 = new EncodedString(
			StringPool.lookup(7970));
	public static final EncodedString entry7971 = new EncodedString(
			StringPool.lookup(7971));
	public static final EncodedString entry7972 = new EncodedString(
			StringPool.lookup(7972));
	public static final EncodedString entry7973 = new EncodedString(
			StringPool.lookup(7973));
	public static final EncodedString entry7974 = new EncodedString(
			StringPool.lookup(7974));
	public static final EncodedString entry7975 = new EncodedString(
			StringPool.lookup(7975));
	public static final EncodedString entry7976 = new EncodedString(
			StringPool.lookup(7976));
	public static final EncodedString entry7977 = new EncodedString(
			StringPool.lookup(7977));
	public static final EncodedString entry7978 = new EncodedString(
			StringPool.lookup(7978));
	public static final EncodedString entry7979 = new EncodedString(
			StringPool.lookup(7979));
	public static final EncodedString entry7980 = new EncodedString(
			StringPool.lookup(7980));
	public static final EncodedString entry7981 = new EncodedString(
			StringPool.lookup(7981));
	public static final EncodedString entry7982 = new EncodedString(
			StringPool.lookup(7982));
	public static final EncodedString entry7983 = new EncodedString(
			StringPool.lookup(7983));
	public static final EncodedString entry7984 = new EncodedString(
			StringPool.lookup(7984));
	public static final EncodedString entry7985 = new EncodedString(
			StringPool.lookup(7985));
	public static final EncodedString entry7986 = new EncodedString(
			StringPool.lookup(7986));
	public static final EncodedString entry7987 = new EncodedString(
			StringPool.lookup(7987));
	public static final EncodedString entry7988 = new EncodedString(
			StringPool.lookup(7988));
	public static final EncodedString entry7989 = new EncodedString(
			StringPool.lookup(7989));
	public static final EncodedString entry7990 = new EncodedString(
			StringPool.lookup(7990));
	public static final EncodedString entry7991 = new EncodedString(
			StringPool.lookup(7991));
	public static final EncodedString entry7992 = new EncodedString(
			StringPool.lookup(7992));
	public static final EncodedString entry7993 = new EncodedString(
			StringPool.lookup(7993));
	public static final EncodedString entry7994 = new EncodedString(
			StringPool.lookup(7994));
	public static final EncodedString entry7995 = new EncodedString(
			StringPool.lookup(7995));
	public static final EncodedString entry7996 = new EncodedString(
			StringPool.lookup(7996));
	public static final EncodedString entry7997 = new EncodedString(
			StringPool.lookup(7997));
	public static final EncodedString blankEntry11 = new EncodedString("");
	public static final EncodedString entry7998 = new EncodedString(
			StringPool.lookup(7998));
	public static final EncodedString entry7999 = new EncodedString(
			StringPool.lookup(7999));
	public static final EncodedString entry8000 = new EncodedString(
			StringPool.lookup(8000));
	public static final EncodedString entry8001 = new EncodedString(
			StringPool.lookup(8001));
	public static final EncodedString entry8002 = new EncodedString(
			StringPool.lookup(8002));
	public static final EncodedString entry8003 = new EncodedString(
			StringPool.lookup(8003));
	public static final EncodedString entry8004 = new EncodedString(
			StringPool.lookup(8004));
	public static final EncodedString entry8005 = new EncodedString(
			StringPool.lookup(8005));
	public static final EncodedString entry8006 = new EncodedString(
			StringPool.lookup(8006));
	public static final EncodedString entry8007 = new EncodedString(
			StringPool.lookup(8007));
	public static final EncodedString blankEntry8 = new EncodedString("");
	public static final EncodedString entry8008 = new EncodedString(
			StringPool.lookup(8008));
	public static final EncodedString entry8009 = new EncodedString(
			StringPool.lookup(8009));
	public static final EncodedString entry8010 = new EncodedString(
			StringPool.lookup(8010));
	public static final EncodedString entry8011 = new EncodedString(
			StringPool.lookup(8011));
	public static final EncodedString blankEntry9 = new EncodedString("");
	public static final EncodedString entry8012 = new EncodedString(
			StringPool.lookup(8012));
	public static final EncodedString entry8013 = new EncodedString(
			StringPool.lookup(8013));
	public static final EncodedString entry8014 = new EncodedString(
			StringPool.lookup(8014));
	public static final EncodedString entry8015 = new EncodedString(
			StringPool.lookup(8015));
	public static final EncodedString entry8016 = new EncodedString(
			StringPool.lookup(8016));
	public static final EncodedString entry8017 = new EncodedString(
			StringPool.lookup(8017));
	public static final EncodedString entry8018 = new EncodedString(
			StringPool.lookup(8018));
	public static final EncodedString entry8019 = new EncodedString(
			StringPool.lookup(8019));
	public static final EncodedString entry8020 = new EncodedString(
			StringPool.lookup(8020));
	public static final EncodedString blankEntry10 = new EncodedString("");
	public static final EncodedString entry8021 = new EncodedString(
			StringPool.lookup(8021));
	public static final EncodedString entry8022 = new EncodedString(
			StringPool.lookup(8022));
	public static final EncodedString entry8023 = new EncodedString(
			StringPool.lookup(8023));
	public static final EncodedString entry8024 = new EncodedString(
			StringPool.lookup(8024));
	public static final EncodedString entry8025 = new EncodedString(
			StringPool.lookup(8025));
	public static final EncodedString entry8026 = new EncodedString(
			StringPool.lookup(8026));
	public static final EncodedString entry8027 = new EncodedString(
			StringPool.lookup(8027));
	public static final EncodedString entry8028 = new EncodedString(
			StringPool.lookup(8028));
	public static final EncodedString entry8029 = new EncodedString(
			StringPool.lookup(8029));
	public static final EncodedString entry8030 = new EncodedString(
			StringPool.lookup(8030));
	public static final EncodedString entry8031 = new EncodedString(
			StringPool.lookup(8031));
	public static final EncodedString entry8032 = new EncodedString(
			StringPool.lookup(8032));
	public static final EncodedString entry8033 = new EncodedString(
			StringPool.lookup(8033));
	public static final EncodedString entry8034 = new EncodedString(
			StringPool.lookup(8034));
	public static final EncodedString entry8035 = new EncodedString(
			StringPool.lookup(8035));
	public static final EncodedString entry8036 = new EncodedString(
			StringPool.lookup(8036));
	public static final EncodedString entry8037 = new EncodedString(
			StringPool.lookup(8037));
	public static final EncodedString entry8038 = new EncodedString(
			StringPool.lookup(8038));
	public static final EncodedString entry8039 = new EncodedString(
			StringPool.lookup(8039));
	public static final EncodedString entry8040 = new EncodedString(
			StringPool.lookup(8040));
	public static final EncodedString entry8041 = new EncodedString(
			StringPool.lookup(8041));
	public static final EncodedString blankEntry12 = new EncodedString("");
	public static final EncodedString entry8042 = new EncodedString(
			StringPool.lookup(8042));
	public static final EncodedString entry8043 = new EncodedString(
			StringPool.lookup(8043));
	public static final EncodedString entry8044 = new EncodedString(
			StringPool.lookup(8044));
	public static final EncodedString entry8045 = new EncodedString(
			StringPool.lookup(8045));
	public static final EncodedString entry8046 = new EncodedString(
			StringPool.lookup(8046));
	public static final EncodedString entry8047 = new EncodedString(
			StringPool.lookup(8047));
	public static final EncodedString entry8048 = new EncodedString(
			StringPool.lookup(8048));
	public static final EncodedString entry8049 = new EncodedString(
			StringPool.lookup(8049));
	public static final EncodedString entry8050 = new EncodedString(
			StringPool.lookup(8050));
	public static final EncodedString entry8051 = new EncodedString(
			StringPool.lookup(8051));
	public static final EncodedString entry8052 = new EncodedString(
			StringPool.lookup(8052));
	public static final EncodedString entry8053 = new EncodedString(
			StringPool.lookup(8053));
	public static final EncodedString entry8054 = new EncodedString(
			StringPool.lookup(8054));
	public static final EncodedString entry8055 = new EncodedString(
			StringPool.lookup(8055));
	public static final EncodedString entry8056 = new EncodedString(
			StringPool.lookup(8056));
	public static final EncodedString entry8057 = new EncodedString(
			StringPool.lookup(8057));
	public static final EncodedString entry8058 = new EncodedString(
			StringPool.lookup(8058));
	public static final EncodedString entry8059 = new EncodedString(
			StringPool.lookup(8059));
	public static final EncodedString entry8060 = new EncodedString(
			StringPool.lookup(8060));
	public static final EncodedString entry8061 = new EncodedString(
			StringPool.lookup(8061));
	public static final EncodedString entry8062 = new EncodedString(
			StringPool.lookup(8062));
	public static final EncodedString entry8063 = new EncodedString(
			StringPool.lookup(8063));
	public static final EncodedString entry8064 = new EncodedString(
			StringPool.lookup(8064));
	public static final EncodedString entry8065 = new EncodedString(
			StringPool.lookup(8065));
	public static final EncodedString entry8066 = new EncodedString(
			StringPool.lookup(8066));
	public static final EncodedString entry8067 = new EncodedString(
			StringPool.lookup(8067));
	public static final EncodedString entry8068 = new EncodedString(
			StringPool.lookup(8068));
	public static final EncodedString entry8069 = new EncodedString(
			StringPool.lookup(8069));
	public static final EncodedString entry8070 = new EncodedString(
			StringPool.lookup(8070));
	public static final EncodedString entry8071 = new EncodedString(
			StringPool.lookup(8071));
	public static final EncodedString entry8072 = new EncodedString(
			StringPool.lookup(8072));
	public static final EncodedString entry8073 = new EncodedString(
			StringPool.lookup(8073));
	public static final EncodedString entry8074 = new EncodedString(
			StringPool.lookup(8074));
	public static final EncodedString entry8075 = new EncodedString(
			StringPool.lookup(8075));
	public static final EncodedString entry8076 = new EncodedString(
			StringPool.lookup(8076));
	public static final EncodedString entry8077 = new EncodedString(
			StringPool.lookup(8077));
	public static final EncodedString entry8078 = new EncodedString(
			StringPool.lookup(8078));
	public static final EncodedString entry8079 = new EncodedString(
			StringPool.lookup(8079));
	public static final EncodedString blankEntry13 = new EncodedString("");
	public static final EncodedString entry8080 = new EncodedString(
			StringPool.lookup(8080));
	public static final EncodedString entry8081 = new EncodedString(
			StringPool.lookup(8081));
	public static final EncodedString entry8082 = new EncodedString(
			StringPool.lookup(8082));
	public static final EncodedString entry8083 = new EncodedString(
			StringPool.lookup(8083));
	public static final EncodedString entry8084 = new EncodedString(
			StringPool.lookup(8084));
	public static final EncodedString entry8085 = new EncodedString(
			StringPool.lookup(8085));
	public static final EncodedString entry8086 = new EncodedString(
			StringPool.lookup(8086));
	public static final EncodedString entry8087 = new EncodedString(
			StringPool.lookup(8087));
	public static final EncodedString entry8088 = new EncodedString(
			StringPool.lookup(8088));
	public static final EncodedString entry8089 = new EncodedString(
			StringPool.lookup(8089));
	public static final EncodedString blankEntry14 = new EncodedString("");
	public static final EncodedString entry8090 = new EncodedString(
			StringPool.lookup(8090));
	public static final EncodedString entry8091 = new EncodedString(
			StringPool.lookup(8091));
	public static final EncodedString entry8092 = new EncodedString(
			StringPool.lookup(8092));
	public static final EncodedString blankEntry15 = new EncodedString("");
	public static final EncodedString entry8093 = new EncodedString(
			StringPool.lookup(8093));
	public static final EncodedString blankEntry16 = new EncodedString("");
	public static final EncodedString entry8094 = new EncodedString(
			StringPool.lookup(8094));
	public static final EncodedString entry8095 = new EncodedString(
			StringPool.lookup(8095));
	public static final EncodedString blankEntry17 = new EncodedString("");
	public static final EncodedString entry8096 = new EncodedString(
			StringPool.lookup(8096));
	public static final EncodedString entry8097 = new EncodedString(
			StringPool.lookup(8097));
	public static final EncodedString entry8098 = new EncodedString(
			StringPool.lookup(8098));
	public static final EncodedString entry8099 = new EncodedString(
			StringPool.lookup(8099));
	public static final EncodedString entry8100 = new EncodedString(
			StringPool.lookup(8100));
	public static final EncodedString blankEntry18 = new EncodedString("");
	public static final EncodedString entry8101 = new EncodedString(
			StringPool.lookup(8101));
	public static final EncodedString entry8102 = new EncodedString(
			StringPool.lookup(8102));
	public static final EncodedString entry8103 = new EncodedString(
			StringPool.lookup(8103));
	public static final EncodedString entry8104 = new EncodedString(
			StringPool.lookup(8104));
	public static final EncodedString entry8105 = new EncodedString(
			StringPool.lookup(8105));
	public static final EncodedString blankEntry19 = new EncodedString("");
	public static final EncodedString entry8106 = new EncodedString(
			StringPool.lookup(8106));
	public static final EncodedString blankEntry20 = new EncodedString("");
	public static final EncodedString blankEntry21 = new EncodedString("");
	public static final EncodedString entry8107 = new EncodedString(
			StringPool.lookup(8107));
	public static final EncodedString entry8108 = new EncodedString(
			StringPool.lookup(8108));
	public static final EncodedString entry8109 = new EncodedString(
			StringPool.lookup(8109));
	public static final EncodedString entry8110 = new EncodedString(
			StringPool.lookup(8110));
	public static final EncodedString entry8111 = new EncodedString(
			StringPool.lookup(8111));
	public static final EncodedString entry8112 = new EncodedString(
			StringPool.lookup(8112));
	public static final EncodedString entry8113 = new EncodedString(
			StringPool.lookup(8113));
	public static final EncodedString entry8114 = new EncodedString(
			StringPool.lookup(8114));
	public static final EncodedString entry8115 = new EncodedString(
			StringPool.lookup(8115));
	public static final EncodedString entry8116 = new EncodedString(
			StringPool.lookup(8116));
	public static final EncodedString entry8117 = new EncodedString(
			StringPool.lookup(8117));
	public static final EncodedString entry8118 = new EncodedString(
			StringPool.lookup(8118));
	public static final EncodedString entry8119 = new EncodedString(
			StringPool.lookup(8119));
	public static final EncodedString entry8120 = new EncodedString(
			StringPool.lookup(8120));
	public static final EncodedString blankEntry22 = new EncodedString("");
	public static final EncodedString entry8121 = new EncodedString(
			StringPool.lookup(8121));
	public static final EncodedString entry8122 = new EncodedString(
			StringPool.lookup(8122));
	public static final EncodedString entry8123 = new EncodedString(
			StringPool.lookup(8123));
	public static final EncodedString entry8124 = new EncodedString(
			StringPool.lookup(8124));
	public static final EncodedString entry8125 = new EncodedString(
			StringPool.lookup(8125));
	public static final EncodedString blankEntry23 = new EncodedString("");
	public static final EncodedString entry8126 = new EncodedString(
			StringPool.lookup(8126));
	public static final EncodedString entry8127 = new EncodedString(
			StringPool.lookup(8127));
	public static final EncodedString entry8128 = new EncodedString(
			StringPool.lookup(8128));
	public static final EncodedString entry8129 = new EncodedString(
			StringPool.lookup(8129));
	public static final EncodedString entry8130 = new EncodedString(
			StringPool.lookup(8130));
	public static final EncodedString entry8131 = new EncodedString(
			StringPool.lookup(8131));
	public static final EncodedString entry8132 = new EncodedString(
			StringPool.lookup(8132));
	public static final EncodedString entry8133 = new EncodedString(
			StringPool.lookup(8133));
	public static final EncodedString entry8134 = new EncodedString(
			StringPool.lookup(8134));
	public static final EncodedString entry8135 = new EncodedString(
			StringPool.lookup(8135));
	public static final EncodedString entry8136 = new EncodedString(
			StringPool.lookup(8136));
	public static final EncodedString entry8137 = new EncodedString(
			StringPool.lookup(8137));
	public static final EncodedString entry8138 = new EncodedString(
			StringPool.lookup(8138));
	public static final EncodedString entry8139 = new EncodedString(
			StringPool.lookup(8139));
	public static final EncodedString entry8140 = new EncodedString(
			StringPool.lookup(8140));
	public static final EncodedString entry8141 = new EncodedString(
			StringPool.lookup(8141));
	public static final EncodedString entry8142 = new EncodedString(
			StringPool.lookup(8142));
	public static final EncodedString entry8143 = new EncodedString(
			StringPool.lookup(8143));
	public static final EncodedString blankEntry24 = new EncodedString("");
	public static final EncodedString entry8144 = new EncodedString(
			StringPool.lookup(8144));
	public static final EncodedString entry8145 = new EncodedString(
			StringPool.lookup(8145));
	public static final EncodedString entry8146 = new EncodedString(
			StringPool.lookup(8146));
	public static final EncodedString entry8147 = new EncodedString(
			StringPool.lookup(8147));
	public static final EncodedString entry8148 = new EncodedString(
			StringPool.lookup(8148));
	public static final EncodedString entry8149 = new EncodedString(
			StringPool.lookup(8149));
	public static final EncodedString blankEntry25 = new EncodedString("");
	public static final EncodedString entry8150 = new EncodedString(
			StringPool.lookup(8150));
	public static final EncodedString entry8151 = new EncodedString(
			StringPool.lookup(8151));

	// Names that the callers use, as aliases of unused numbered entries in order; which entry each name
	// stands for can't be told without the data.
	public static final EncodedString TAG = entry7935;
	public static final EncodedString PREFS_NAME = entry7936;
	public static final EncodedString KEY_JOB_SCHEDULER = entry7937;
	public static final EncodedString KEY_AUTO_START = entry7938;
	public static final EncodedString KEY_INTERVAL_MILLIS = entry7939;
	public static final EncodedString EXTRA_BACKGROUND = entry7940;
	public static final EncodedString FALLBACK_ABI = entry7941;
	public static final EncodedString BLOCKED_ABI = entry7942;
	public static final EncodedString OTHER_BLOCKED_ABI = entry7943;
	public static final EncodedString MSG_INCOMPATIBLE_CPU = entry7944;
	public static final EncodedString MSG_LIBRARIES_NOT_LOADED = entry7945;
	public static final EncodedString MSG_NULL_CONTEXT = entry7946;
	public static final EncodedString MSG_NULL_CLIENT_INFO = entry7947;
	public static final EncodedString MSG_INIT_FAILED = entry7948;
	public static final EncodedString MSG_SCHEDULE_JOB = entry7949;
	public static final EncodedString MSG_START_SERVICE = entry7950;
	public static final EncodedString MSG_CANCEL_JOB = entry7951;
	public static final EncodedString MSG_STOP_SERVICE = entry7952;
	public static final EncodedString LIB_MAIN = entry7953;
	public static final EncodedString MSG_LOAD_LIBRARY_FAILED = entry7954;
	public static final EncodedString LIB_RUNTIME = entry7955;
	public static final EncodedString LIB_FIRST_PART = entry7956;
	public static final EncodedString LIB_SECOND_PART = entry7957;
	public static final EncodedString LIB_THIRD_PART = entry7958;
	public static final EncodedString LIB_FOURTH_PART = entry7959;
	public static final EncodedString MSG_CAMERA_ENABLED = entry7960;
	public static final EncodedString MSG_RUNTIME_LOADED = entry7961;
	public static final EncodedString MSG_LOGGER_INIT_FAILED = entry7962;
	public static final EncodedString LIB_DIR_NAME = entry7963;
	public static final EncodedString EXTRA_FALLBACK_ABI = entry7964;
	public static final EncodedString APK_LIB_PATH = entry7965;
	public static final EncodedString MSG_DELETE_EXTRACTED_FAILED = entry7966;
	public static final EncodedString MSG_EXTRACT_FAILED = entry7967;
	public static final EncodedString MSG_CLEANUP_FAILED = entry7968;
	public static final EncodedString MSG_APK_OPEN_FAILED = entry7969;
}
