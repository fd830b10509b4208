/*
 * Turns a server JSON response into an RtcConfig, a server-record flag, a status code and an error
 * text. The constructor rejects empty input and then calls parse. parse reads the status code
 * first. On any code other than 200 it only keeps desc. On 200 it fills config from the top-level
 * keys, then from the "ips" object through parseServer, the optional "config" object through
 * parseConfig and the optional "time" object through parseTime. Callers read the results through
 * the getters after construction. A missing required key (code, cid, token, ips, turnaddrs) throws
 * out of the constructor.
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
  private int code;
  /**
   * Stays an empty string unless a non-200 response has a non-null desc.
   */
  private String error = "";
  /**
   * Never reassigned, so it is never null; on a non-200 response it keeps its default field
   * values.
   */
  private RtcConfig config = new RtcConfig();
  /**
   * Becomes true only when config.net.record is present and true.
   */
  private boolean serverRecord = false;

  private static final String KEY_CODE = "code";
  private static final String KEY_DESC = "desc";
  private static final String KEY_CID = "cid";
  private static final String KEY_CNAME = "cname";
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
  private static final String KEY_SERVER_WS_ADDR_ARRAY = "wsAddrArray";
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
  private static final String KEY_CUSTOM_USER_DATA = "customUserData";

  /**
   * Empty input is rejected before any JSON work. Malformed JSON or a missing required key throws
   * out of here, so callers never get a half-built parser.
   */
  public RtcServerConfigParser(String json) throws Exception {
    if (StringUtils.isEmpty(json)) {
      throw new IllegalArgumentException("config json is empty!");
    }
    parse(json);
  }

  public boolean serverRecord() {
    return serverRecord;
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
    // getInt throws when code is absent, and nothing else is parsed.
    code = object.getInt(KEY_CODE);
    if (code != 200) {
      if (!object.isNull(KEY_DESC)) {
        error = object.getString(KEY_DESC);
      }
    } else {
      // An absent source gives 0; cid and token after it are required and throw when missing.
      config.appKeyChannel = object.optInt(KEY_SOURCE, 0);
      config.channel = object.getLong(KEY_CID);
      config.token = object.getString(KEY_TOKEN);
      // The ips object is required and is parsed before the optional sections, so a missing ips
      // aborts the parse before config, cname or time are read.
      parseServer(object.getJSONObject(KEY_SERVER));
      if (!object.isNull(KEY_CONFIG)) {
        parseConfig(object.getJSONObject(KEY_CONFIG));
      }
      if (!object.isNull(KEY_CNAME)) {
        config.channelName = object.getString(KEY_CNAME);
      }
      if (!object.isNull(KEY_CUSTOM_USER_DATA)) {
        config.customUserData = object.getString(KEY_CUSTOM_USER_DATA);
      }
      parseTime(object);
      // optString gives an empty string when the key is absent, never null.
      config.compat = object.optString(KEY_COMPAT);
    }
  }

  /**
   * The time object is optional, but once it is present t1, t2 and t3 are all required. Exceptions
   * are not caught here or in parse, so one missing entry fails the whole constructor.
   */
  private void parseTime(JSONObject object) throws Exception {
    if (!object.isNull(KEY_TIME)) {
      JSONObject jsonTime = object.getJSONObject(KEY_TIME);
      config.t1 = jsonTime.getLong(KEY_TIME_1);
      config.t2 = jsonTime.getLong(KEY_TIME_2);
      config.t3 = jsonTime.getLong(KEY_TIME_3);
    }
  }

  /**
   * Only turnaddrs is required; it must be an array of string arrays, and empty inner groups are
   * dropped. For example, [["a","b"],[]] yields one group of two addresses. The later sections are
   * optional, and only proxy and detect are guarded against malformed content.
   */
  private void parseServer(JSONObject object) throws Exception {
    JSONArray array1 = object.getJSONArray(KEY_SERVER_TURN);
    List<List<String>> list = new ArrayList<>();
    for (int i = 0; i < array1.length(); i++) {
      List<String> l = new ArrayList<>();
      JSONArray turnGroup = array1.getJSONArray(i);
      for (int m = 0; m < turnGroup.length(); m++) {
        l.add(turnGroup.getString(m));
      }
      if (l.size() > 0) {
        list.add(l);
      }
    }
    config.turn = list;
    // When uid is absent, optLong gives 0.
    config.userId = object.optLong(KEY_CONFIG_UID);

    JSONArray array2 = object.optJSONArray(KEY_SERVER_TURN_IPV6);
    if (array2 != null) {
      List<String> listIpv6 = new ArrayList<>();
      for (int i = 0; i < array2.length(); i++) {
        JSONObject jsonIpv6 = array2.getJSONObject(i);
        String ip = jsonIpv6.optString("ip");
        int port = jsonIpv6.optInt("port");
        // Each IPv6 entry becomes a bracketed host and port; for example, ip "::1" with port 3478
        // gives "[::1]:3478". A missing port becomes 0.
        String url = "[" + ip + "]:" + port;
        listIpv6.add(url);
      }
      // turnIpv6 is assigned only when the list is non-empty; otherwise it keeps its default.
      if (listIpv6.size() > 0) {
        config.turnIpv6 = listIpv6;
      }
    }

    JSONArray array3 = object.optJSONArray(KEY_SERVER_STUN);
    if (array3 != null) {
      List<String> stunList = new ArrayList<>();
      for (int i = 0; i < array3.length(); i++) {
        stunList.add(array3.getString(i));
      }
      // Unlike turnIpv6 and proxy, stun is assigned even when the array is empty.
      config.stun = stunList;
    }

    if (!object.isNull(KEY_SERVER_RELAY_ADDRS)) {
      // relaytoken is read only when relayaddrs is present, and stays null when relaytoken is
      // absent.
      config.relayToken = object.optString(KEY_SERVER_RELAY_TOKEN, null);
      JSONArray array4 = object.optJSONArray(KEY_SERVER_RELAY_ADDRS);
      if (array4 != null) {
        List<String> relayList = new ArrayList<>();
        for (int i = 0; i < array4.length(); i++) {
          relayList.add(array4.getString(i));
        }
        config.relayAddrs = relayList;
      }
    }

    if (!object.isNull(KEY_SERVER_SIGNAL_PROXY)) {
      JSONArray arrayIps = object.optJSONArray(KEY_SERVER_SIGNAL_PROXY);
      if (arrayIps != null) {
        List<String> signalProxyList = new ArrayList<>();
        List<String> signalProxyIPV6List = new ArrayList<>();
        for (int i = 0; i < arrayIps.length(); i++) {
          String address = arrayIps.getString(i);
          // ILavaRtcEngine.isIPV6 sorts each signalproxy address into one of two lists. Both lists
          // are assigned, even when one of them is empty.
          if (ILavaRtcEngine.isIPV6(address)) {
            signalProxyIPV6List.add(address);
          } else {
            signalProxyList.add(address);
          }
        }
        config.signalQuickList = signalProxyList;
        config.signalQuickIPV6List = signalProxyIPV6List;
      }
    }

    if (!object.isNull(KEY_SERVER_WS_ADDR_ARRAY)) {
      JSONArray arrayIps = object.optJSONArray(KEY_SERVER_WS_ADDR_ARRAY);
      if (arrayIps != null) {
        List<String> wsList = new ArrayList<>();
        for (int i = 0; i < arrayIps.length(); i++) {
          wsList.add(arrayIps.getString(i));
        }
        config.wsList = wsList;
      }
    }

    // The try block keeps a malformed proxyaddrs value from failing the whole parse; it only
    // prints a stack trace and leaves config.proxy unchanged.
    try {
      if (!object.isNull(KEY_SERVER_PROXY)) {
        List<String> list1 = new ArrayList<>();
        JSONArray proxyArray = object.getJSONArray(KEY_SERVER_PROXY);
        for (int i = 0; i < proxyArray.length(); i++) {
          list1.add(proxyArray.getString(i));
        }
        if (list1.size() > 0) {
          config.proxy = list1;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // detectTurnAddrs gets the same isolation as proxyaddrs: an error prints a stack trace and
    // config.detect keeps its prior value.
    try {
      if (!object.isNull(KEY_SERVER_DETECT)) {
        List<String> list1 = new ArrayList<>();
        JSONArray detectArray = object.getJSONArray(KEY_SERVER_DETECT);
        for (int i = 0; i < detectArray.length(); i++) {
          list1.add(detectArray.getString(i));
        }
        if (list1.size() > 0) {
          config.detect = list1;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // optJSONObject gives null when logtrace is absent or is not an object, so config.logTrace is
    // left unset.
    JSONObject logTraceObj = object.optJSONObject(KEY_SERVER_LOGTRACE);
    if (logTraceObj != null) {
      config.logTrace = RtcLogTrace.fromJson(logTraceObj);
    }

    if (!object.isNull(KEY_SERVER_GREY)) {
      config.grayReleased = object.getBoolean(KEY_SERVER_GREY);
    }

    // This token comes from inside ips and is stored apart from the top-level token read in parse.
    if (!object.isNull(KEY_SERVER_TOKEN)) {
      config.roomServerToken = object.getString(KEY_SERVER_TOKEN);
    }
  }

  /**
   * Each optBoolean falls back to the field's current value, so a non-boolean value keeps the
   * default. A JSONException is caught once for the whole method, so fields set before the failure
   * stay set and the later ones are skipped.
   */
  private void parseConfig(JSONObject object) {
    if (object != null) {
      try {
        if (!object.isNull(KEY_CONFIG_NET)) {
          JSONObject netConfig = object.getJSONObject(KEY_CONFIG_NET);
          if (!netConfig.isNull(KEY_CONFIG_ELEMENT_P2P)) {
            config.p2p = netConfig.optBoolean(KEY_CONFIG_ELEMENT_P2P, config.p2p);
          }

          if (!netConfig.isNull(KEY_CONFIG_ELEMENT_DTUNNEL)) {
            config.dTunnel = netConfig.optBoolean(KEY_CONFIG_ELEMENT_DTUNNEL, config.dTunnel);
          }

          if (!netConfig.isNull(KEY_CONFIG_ELEMENT_SERVER_RECORD)) {
            // The record flag goes to this parser's own field, not into config; serverRecord()
            // exposes it.
            serverRecord = netConfig.optBoolean(KEY_CONFIG_ELEMENT_SERVER_RECORD, serverRecord);
          }
        }

        if (!object.isNull(KEY_CONFIG_SDK)) {
          JSONObject sdkConfig = object.getJSONObject(KEY_CONFIG_SDK);
          if (!sdkConfig.isNull(KEY_CONFIG_ELEMENT_GPL)) {
            config.gpl = sdkConfig.optBoolean(KEY_CONFIG_ELEMENT_GPL, config.gpl);
          }
        }

        if (!object.isNull(KEY_CONFIG_FEATURE)) {
          JSONObject featureConfig = object.getJSONObject(KEY_CONFIG_FEATURE);
          if (!featureConfig.isNull(KEY_CONFIG_FEATURE_SRTP)) {
            // Unlike the optBoolean calls above, getBoolean throws on a non-boolean value. The
            // catch then skips switchchannel_on and any sections after it.
            config.srtp = featureConfig.getBoolean(KEY_CONFIG_FEATURE_SRTP);
          }

          if (!featureConfig.isNull(KEY_CONFIG_FEATURE_SWITCHCHANNEL)) {
            config.switchChannelOn = featureConfig.getBoolean(KEY_CONFIG_FEATURE_SWITCHCHANNEL);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
