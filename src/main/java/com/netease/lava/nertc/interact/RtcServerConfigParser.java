/*
 * Turns the server's JSON reply for joining a room into an RtcConfig. The constructor parses at
 * once: parse checks the status code and, only on 200, fills the config from the top level, passes
 * the ips object to parseServer, the optional config object to parseConfig, and the reply to
 * parseTime. Missing or mistyped required keys throw out of the constructor, while some optional
 * sections swallow their own errors. Callers read getCode first, then getError or getConfig and
 * serverRecord.
 */
package com.netease.lava.nertc.interact;

import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtcServerConfigParser {

	/**
	 * Status from the reply; only 200 means config was filled.
	 */
	private int code;
	private String error = "";
	/**
	 * Created up front so getConfig never returns null, even after an error status; its fields
	 * then hold RtcConfig defaults.
	 */
	private RtcConfig config = new RtcConfig();
	private boolean serverRecord = false;

	private static final String KEY_CODE = "code";
	private static final String KEY_DESC = "desc";
	private static final String KEY_CID = "cid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_CONFIG = "config";
	private static final String KEY_SERVER = "ips";
	private static final String KEY_SOURCE = "source";
	private static final String KEY_TIME = "time";
	private static final String KEY_TIME_1 = "t1";
	private static final String KEY_TIME_2 = "t2";
	private static final String KEY_TIME_3 = "t3";
	private static final String KEY_COMPAT = "multiMediaConfig";

	private static final String KEY_SERVER_TURN = "turnaddrs";
	private static final String KEY_SERVER_TURN_IPV6 = "turnaddrsV6";
	private static final String KEY_SERVER_STUN = "stun";
	private static final String KEY_SERVER_PROXY = "proxyaddrs";
	private static final String KEY_SERVER_DETECT = "detectTurnAddrs";
	private static final String KEY_SERVER_TOKEN = "token";
	private static final String KEY_SERVER_GREY = "grey";
	private static final String KEY_SERVER_LOGTRACE = "logtrace";
	private static final String KEY_SERVER_RELAY_ADDRS = "relayaddrs";
	private static final String KEY_SERVER_RELAY_TOKEN = "relaytoken";
	private static final String KEY_SERVER_SIGNAL_PROXY = "signalproxy";


	private static final String KEY_CONFIG_NET = "net";
	private static final String KEY_CONFIG_SDK = "sdk";
	private static final String KEY_CONFIG_QUALITY_LIMIT = "quality_level_limit";
	private static final String KEY_CONFIG_FEATURE = "feature";

	private static final String KEY_CONFIG_FEATURE_SRTP = "srtp";
	private static final String KEY_CONFIG_FEATURE_SWITCHCHANNEL = "switchchannel_on";

	private static final String KEY_CONFIG_ELEMENT_P2P = "p2p";
	private static final String KEY_CONFIG_ELEMENT_DTUNNEL = "dtunnel";
	private static final String KEY_CONFIG_ELEMENT_SERVER_RECORD = "record";
	private static final String KEY_CONFIG_ELEMENT_GPL = "gpl";
	private static final String KEY_CONFIG_UID = "uid";

	/**
	 * Input that StringUtils.isEmpty rejects fails before parsing; any JSONException from parse
	 * reaches the caller.
	 */
	public RtcServerConfigParser(String json) throws Exception {
		if (StringUtils.isEmpty(json)) {
			throw new IllegalArgumentException("config json is empty!");
		}
		parse(json);
	}

	public boolean serverRecord() {
        return this.serverRecord; 
    }

	public RtcConfig getConfig() {
		return config;
	}

	public int getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	private void parse(String json) throws Exception {
		JSONObject object = new JSONObject(json);
		code = object.getInt(KEY_CODE);
		// On an error status only desc is read, so a reply with code 403 and a desc fills error
		// and leaves config at its defaults.
		if (code != 200) {
			if (!object.isNull(KEY_DESC)) {
				error = object.getString(KEY_DESC);
			}
		} else {
			config.appKeyChannel = object.optInt(KEY_SOURCE, 0);

			// cid, token and ips are required: getLong, getString and getJSONObject throw when
			// they are missing, failing the whole parse.
			config.channel = object.getLong(KEY_CID);
			config.token = object.getString(KEY_TOKEN);

			parseServer(object.getJSONObject(KEY_SERVER));
			// The config section is optional; without it p2p, dTunnel and the other flags keep
			// their defaults.
			if (!object.isNull(KEY_CONFIG)) {
				parseConfig(object.getJSONObject(KEY_CONFIG));
			}
			// A time object lacking t1, t2 or t3 throws here and skips compat, unlike
			// RtcNtpParser, which falls back to -1.
			parseTime(object);
			config.compat = object.optString(KEY_COMPAT);
		}
	}

	private void parseTime(JSONObject object) throws Exception {
		if (!object.isNull(KEY_TIME)) {
			JSONObject timeObject = object.getJSONObject(KEY_TIME);
			config.t1 = timeObject.getLong(KEY_TIME_1);
			config.t2 = timeObject.getLong(KEY_TIME_2);
			config.t3 = timeObject.getLong(KEY_TIME_3);
		}
	}

	/**
	 * turnaddrs is required and read strictly; the other lists are optional, and only proxyaddrs
	 * and detectTurnAddrs catch their own errors, so a bad entry elsewhere fails the whole parse.
	 */
	private void parseServer(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray(KEY_SERVER_TURN);
		List<List<String>> turn = new ArrayList<List<String>>();
		for (int i = 0; i < array.length(); i++) {
			List<String> address = new ArrayList<String>();
			JSONArray tmp = array.getJSONArray(i);
			for (int k = 0; k < tmp.length(); k++) {
				address.add(tmp.getString(k));
			}
			// Empty groups are dropped: [["a","b"],[]] yields one group, and if every group is
			// empty config.turn stays null.
			if (address.size() > 0) {
				turn.add(address);
			}
		}
		if (turn.size() > 0) {
			config.turn = turn;
		}
		// uid sits inside ips, not at the top level; optLong gives 0 when it is absent.
		config.userId = object.optLong(KEY_CONFIG_UID);
		JSONArray turnIPV6Arr = object.optJSONArray(KEY_SERVER_TURN_IPV6);
		if (turnIPV6Arr != null) {
			List<String> turnIPV6List = new ArrayList<>();
			for (int i = 0; i < turnIPV6Arr.length(); i++) {
				JSONObject turnIPV6 = turnIPV6Arr.getJSONObject(i);
				String ip = turnIPV6.optString("ip");
				int port = turnIPV6.optInt("port");
				// The IPv6 host is bracketed before the port, so ip x with port 3478 becomes
				// [x]:3478.
				String server = "[" + ip + "]:" + port;
				turnIPV6List.add(server);
			}
			if (turnIPV6List.size() > 0) {
				config.turnIpv6 = turnIPV6List;
			}
		}
		JSONArray stunArrs = object.optJSONArray(KEY_SERVER_STUN);
		if (stunArrs != null) {
			List<String> stunList = new ArrayList<>();
			for (int i = 0; i < stunArrs.length(); i++) {
				stunList.add(stunArrs.getString(i));
			}
			// Unlike turn and proxy, stun is stored even when the array is empty.
			config.stun = stunList;
		}

		if(!object.isNull(KEY_SERVER_RELAY_ADDRS)) {
			// The relay token is read only when relayaddrs is present, and is null when relaytoken
			// is absent.
			config.relayToken = object.optString(KEY_SERVER_RELAY_TOKEN, null);
			JSONArray relayAddrsArr = object.optJSONArray(KEY_SERVER_RELAY_ADDRS);
			if(relayAddrsArr != null) {
				List<String> relayAddrs = new ArrayList<>();
				for(int i=0; i<relayAddrsArr.length(); i++) {
					relayAddrs.add(relayAddrsArr.getString(i));
				}
				config.relayAddrs = relayAddrs;
			}
		}

		if (!object.isNull(KEY_SERVER_SIGNAL_PROXY)) {
			JSONArray signalQuicArr = object.optJSONArray(KEY_SERVER_SIGNAL_PROXY);
			if (signalQuicArr != null) {
				List<String> signalQuics = new ArrayList<>();
				List<String> signals = new ArrayList<>();
				for (int i = 0; i < signalQuicArr.length(); i++) {
					String server = signalQuicArr.getString(i);
					// Entries are split by ILavaRtcEngine.isIPV6: IPv6 ones go to
					// signalQuicIPV6List, the rest to signalQuicList, and both lists are set even
					// when empty.
					if(ILavaRtcEngine.isIPV6(server)) {
						signals.add(server);
					} else {
						signalQuics.add(server);
					}
				}
				config.signalQuicList = signalQuics;
				config.signalQuicIPV6List = signals;
			}
		}

		// Errors here are printed and ignored; since the list is assigned only after the loop, a
		// malformed proxyaddrs leaves config.proxy unset without failing the reply.
		try {
			if(!object.isNull(KEY_SERVER_PROXY)) {
				List<String> proxy = new ArrayList<String>();
				JSONArray array2 = object.getJSONArray(KEY_SERVER_PROXY);
				for (int i = 0; i < array2.length(); i++) {
					proxy.add(array2.getString(i));
				}
				if (proxy.size() > 0) {
					config.proxy = proxy;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(!object.isNull(KEY_SERVER_DETECT)) {
				List<String> detect = new ArrayList<String>();
				JSONArray array3 = object.getJSONArray(KEY_SERVER_DETECT);
				for (int i = 0; i < array3.length(); i++) {
					detect.add(array3.getString(i));
				}
				if (detect.size() > 0) {
					config.detect = detect;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Converted only when logtrace is present and is an object; otherwise logTrace stays null.
		JSONObject logTrace = object.optJSONObject(KEY_SERVER_LOGTRACE);
		if(logTrace != null) {
			config.logTrace = RtcLogTrace.fromJson(logTrace);
		}

		if(!object.isNull(KEY_SERVER_GREY)) {
			// getBoolean throws on a grey value it cannot read as a boolean, failing the whole
			// parse.
			config.grayReleased = object.getBoolean(KEY_SERVER_GREY);
		}

		// This token lives inside ips and is kept apart from the top-level token stored in
		// config.token.
		if (!object.isNull(KEY_SERVER_TOKEN)) {
			config.roomServerToken = object.getString(KEY_SERVER_TOKEN);
		}

	}

	/**
	 * Each flag changes only when its key holds a non-null value, and optBoolean falls back to the
	 * current value when that value is not a boolean.
	 */
	private void parseConfig(JSONObject object) {
		if (null != object) {
			try {
				if(!object.isNull(KEY_CONFIG_NET)) {
					JSONObject netConfig = object.getJSONObject(KEY_CONFIG_NET);
					if(!netConfig.isNull(KEY_CONFIG_ELEMENT_P2P)) {
						config.p2p = netConfig.optBoolean(KEY_CONFIG_ELEMENT_P2P, config.p2p);
					}
					if(!netConfig.isNull(KEY_CONFIG_ELEMENT_DTUNNEL)) {
						config.dTunnel = netConfig.optBoolean(KEY_CONFIG_ELEMENT_DTUNNEL, config.dTunnel);
					}
					if(!netConfig.isNull(KEY_CONFIG_ELEMENT_SERVER_RECORD)) {
						this.serverRecord = netConfig.optBoolean(KEY_CONFIG_ELEMENT_SERVER_RECORD, this.serverRecord);
					}
				}
				if(!object.isNull(KEY_CONFIG_SDK)) {
					JSONObject sdkObject = object.getJSONObject(KEY_CONFIG_SDK);
					if(!sdkObject.isNull(KEY_CONFIG_ELEMENT_GPL)) {
                        config.gpl = sdkObject.optBoolean(KEY_CONFIG_ELEMENT_GPL, config.gpl);
                    }
				}

				// feature uses getBoolean, so a non-boolean srtp or switchchannel_on throws and is
				// caught below, unlike the net and sdk flags.
				if(!object.isNull(KEY_CONFIG_FEATURE)) {
					JSONObject feature = object.getJSONObject(KEY_CONFIG_FEATURE);
					if(!feature.isNull(KEY_CONFIG_FEATURE_SRTP)) {
						config.srtp = feature.getBoolean(KEY_CONFIG_FEATURE_SRTP);
					}
					if (!feature.isNull(KEY_CONFIG_FEATURE_SWITCHCHANNEL)) {
						config.switchChannelOn = feature.getBoolean(KEY_CONFIG_FEATURE_SWITCHCHANNEL);
					}
				}
			} catch (JSONException e) {
				// Caught rather than thrown: flags read before the bad value keep their new values
				// and later ones keep defaults, so a non-object net also skips sdk and feature.
				e.printStackTrace();
			}
		}
	}

}
