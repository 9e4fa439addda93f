/*
 * Builds Wi-Fi configurations for the system WifiManager and connects to networks that are already
 * saved. It handles 802.1X enterprise networks with an EAP method, phase-2 method, identity and
 * password, as well as WPA pre-shared-key networks. Both adding overloads fill a WifiConfiguration
 * and pass it to addAndEnable, which adds it, enables it and returns the new id or -1. Enterprise
 * credentials go through WifiEnterpriseConfig from SDK 18 on, and through reflection on
 * WifiConfiguration's own fields before that. The remaining overloads look up a saved entry by
 * SSID or id and switch to it.
 */
package com.braterix.wifi.sdk.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class EAPWifiConnectUtil {
    private static final String TAG = "WifiConnectUtil";

    /**
     * Names of public WifiConfiguration fields that updateEnterpriseConfigBelow18 matches exactly
     * against getFields() to find the enterprise settings on older SDKs.
     */
    private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
    private static final String INT_CA_CERT = "ca_cert";
    private static final String INT_CLIENT_CERT = "client_cert";
    private static final String INT_EAP = "eap";
    private static final String INT_IDENTITY = "identity";
    private static final String INT_PASSWORD = "password";
    private static final String INT_PHASE2 = "phase2";
    private static final String INT_PRIVATE_KEY = "private_key";
    /**
     * Binary name of the nested class that holds enterprise values on SDKs where each enterprise
     * field is an object with setValue; if getClasses() has no class of this name, the fields are
     * written as plain Strings.
     */
    static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";

    /**
     * Values written by the reflective path. Anonymous identity, CA cert, private key and client
     * cert get these in both branches, while ENTERPRISE_PHASE2 and ENTERPRISE_EAP are written only
     * when the nested class is absent.
     */
    private static final String ENTERPRISE_ANON_IDENT = "";
    private static final String ENTERPRISE_CA_CERT = "";
    private static final String ENTERPRISE_CLIENT_CERT = "";
    private static final String ENTERPRISE_PHASE2 = "";
    private static final String ENTERPRISE_PRIV_KEY = "";
    static final String ENTERPRISE_EAP = "PEAP";

    /**
     * Stores the SSID in quotes with priority 40, and allows WPA-EAP and 802.1X key management.
     * CCMP and TKIP are allowed over RSN or WPA, and the WEP group ciphers are allowed too.
     * Returns the id from addAndEnable, or -1 if adding or enabling failed.
     */
    public static int connect(Context context, int networkId, String ssid, String password, String identity, String eap, String phase2, boolean hidden) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();

        if (hidden) {
            config.hiddenSSID = true;
        }
        config.SSID = convertToQuotedString(ssid);
        config.networkId = networkId;
        config.priority = 40;
        config.hiddenSSID = hidden;

        // Each BitSet is cleared before its bits are set, so only the bits listed here remain.
        config.allowedKeyManagement.clear();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        config.allowedGroupCiphers.clear();
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedPairwiseCiphers.clear();
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.clear();
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        // Enterprise fields must be filled in before addAndEnable, because that is where the
        // configuration is handed to the system.
        updateEnterpriseConfig(config, eap, phase2, identity, password);

        return addAndEnable(wifiManager, config);
    }

    /**
     * Adds and enables the configuration for both connect overloads, with their result.
     */
    private static int addAndEnable(WifiManager wifiManager, WifiConfiguration config) {
        // Stays -1 unless addNetwork returns a real id. Since addNetwork also returns -1 on
        // failure, a failed add skips enabling and -1 is returned.
        int currentNId = -1;
        int oldNId = wifiManager.addNetwork(config);
        if (oldNId == -1) {
            LogUtil.e("WifiConnectUtil-->adding network failed, old nid: ");
        } else {
            currentNId = oldNId;
        }
        if (currentNId != -1) {
            // enableNetwork is called with true, which disables the other saved networks. The
            // configuration is saved only when enabling succeeds; otherwise the entry just added
            // is removed and the caller gets -1.
            if (wifiManager.enableNetwork(currentNId, true)) {
                wifiManager.saveConfiguration();
            } else {
                removeSysConfig(wifiManager, currentNId);
                currentNId = -1;
            }
        }

        return currentNId;
    }

    /**
     * Wraps the value in double quotes, the form WifiConfiguration uses for SSIDs and ASCII
     * passphrases; a null argument yields the text null inside quotes.
     */
    static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Matches PEAP, PWD, TLS, TTLS, AKA and SIM, ignoring case. Null, empty or any other text,
     * such as AKA', falls back to PEAP, so an unrecognised method is never rejected here.
     */
    private static int getEapMapping(String m_eap) {
        // 0 = PEAP, 1 = TLS, 2 = TTLS, 3 = PWD, 4 = SIM, 5 = AKA, 6 = AKA'

        if (TextUtils.isEmpty(m_eap)) {
            return WifiEnterpriseConfig.Eap.PEAP;
        } else if (m_eap.equalsIgnoreCase("PEAP"))
            return WifiEnterpriseConfig.Eap.PEAP;
        else if (m_eap.equalsIgnoreCase("PWD"))
            return WifiEnterpriseConfig.Eap.PWD;
        else if (m_eap.equalsIgnoreCase("TLS"))
            return WifiEnterpriseConfig.Eap.TLS;
        else if (m_eap.equalsIgnoreCase("TTLS"))
            return WifiEnterpriseConfig.Eap.TTLS;
        else if (m_eap.equalsIgnoreCase("AKA"))
            return WifiEnterpriseConfig.Eap.AKA;
        else if (m_eap.equalsIgnoreCase("SIM"))
            return WifiEnterpriseConfig.Eap.SIM;
        else
            return WifiEnterpriseConfig.Eap.PEAP;

    }

    /**
     * Compares the quoted ssid with each saved SSID and returns the network id of the first match;
     * for example, ssid Home is compared as "Home". Returns -1 when nothing matches or the system
     * returns no list.
     */
    private static int getNetworkIdBySSID(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (convertToQuotedString(ssid).equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * Accepts MSCHAP and MSCHAPv2 with or without the hyphen, ignoring case; null, empty or
     * unknown input maps to Phase2.NONE.
     */
    private static int getPhase2Mapping(String m_phase2) {
        if (TextUtils.isEmpty(m_phase2)) {
            return WifiEnterpriseConfig.Phase2.NONE;
        } else if (m_phase2.equalsIgnoreCase("GTC"))
            return WifiEnterpriseConfig.Phase2.GTC;
        else if (m_phase2.equalsIgnoreCase("MS-CHAP") || m_phase2.equalsIgnoreCase("MSCHAP"))
            return WifiEnterpriseConfig.Phase2.MSCHAP;
        else if (m_phase2.equalsIgnoreCase("MS-CHAPv2") || m_phase2.equalsIgnoreCase("MSCHAPv2"))
            return WifiEnterpriseConfig.Phase2.MSCHAPV2;
        else if (m_phase2.equalsIgnoreCase("PAP"))
            return WifiEnterpriseConfig.Phase2.PAP;
        else
            return WifiEnterpriseConfig.Phase2.NONE;
    }

    /**
     * Scans the saved configurations in order; returns null when the id is not saved or the list
     * is null.
     */
    private static WifiConfiguration getSysConfigByNetworkId(WifiManager wm, int networkId) {
        List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
        WifiConfiguration remCfg = null;
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (config.networkId == networkId) {
                    remCfg = config;
                    break;
                }
            }
        }
        return remCfg;
    }

    /**
     * The saved entry is kept and only its enabled state changes, with the change saved right
     * away.
     */
    private static void removeCurrentConnectedWiFi(WifiManager manager) {
        WifiInfo info = manager.getConnectionInfo();
        // disable the currently connected network, if any
        int oldNetworkID = info.getNetworkId();
        if (oldNetworkID > -1) {
            manager.disableNetwork(oldNetworkID);
            manager.saveConfiguration();

        }
    }

    /**
     * Looks the id up first, so an unknown id returns false without calling removeNetwork.
     * Otherwise the result comes from saveConfiguration, not from removeNetwork.
     */
    private static boolean removeSysConfig(WifiManager wm, int networkId) {
        WifiConfiguration remCfg = getSysConfigByNetworkId(wm, networkId);
        if (remCfg != null) {
            wm.removeNetwork(remCfg.networkId);
            return wm.saveConfiguration();
        }
        return false;
    }

    private static void updateEnterpriseConfig(WifiConfiguration config, String eap, String phase2, String identity, String password) {
        // WifiEnterpriseConfig exists from API 18, so SDK 17 and below use reflection; the two
        // conditions cover every SDK level, so exactly one branch runs.
        if (Build.VERSION.SDK_INT <= 17) {
            updateEnterpriseConfigBelow18(config, eap, phase2, identity, password);
        } else if (Build.VERSION.SDK_INT >= 18) {
            updateEnterpriseConfigAbove18(config, eap, phase2, identity, password);
        }
    }

    @TargetApi(18)
    private static void updateEnterpriseConfigAbove18(WifiConfiguration config, String eap, String phase2, String identity,
                                                      String password) {
        // A fresh WifiEnterpriseConfig replaces any existing one, so no earlier enterprise
        // settings carry over.
        config.enterpriseConfig = new WifiEnterpriseConfig();

        int eapMapping = getEapMapping(eap);

        // Might need to consider the case of username empty and EAP method !=
        // SIM/AKA
        config.enterpriseConfig.setEapMethod(eapMapping);
        config.enterpriseConfig.setPhase2Method(getPhase2Mapping(phase2));
        config.enterpriseConfig.setPassword(password);

        // SIM and AKA get both identities set to an empty string. PWD gets the identity with an
        // empty anonymous identity. Every other method, such as PEAP, TLS or TTLS, sends the
        // identity as both.
        if ((eapMapping == WifiEnterpriseConfig.Eap.SIM) || (eapMapping == WifiEnterpriseConfig.Eap.AKA)) {
            config.enterpriseConfig.setIdentity("");
            config.enterpriseConfig.setAnonymousIdentity("");
        } else if (eapMapping == WifiEnterpriseConfig.Eap.PWD) {
            config.enterpriseConfig.setIdentity(identity);
            config.enterpriseConfig.setAnonymousIdentity("");
        } else {
            config.enterpriseConfig.setIdentity(identity);
            config.enterpriseConfig.setAnonymousIdentity(identity);
        }
    }

    /**
     * Sets the enterprise fields through reflection on system specific fields.
     * Reflection used may not work on newer SDKs.
     */
    private static void updateEnterpriseConfigBelow18(WifiConfiguration config, String eap, String phase2, String identity,
                                                      String password) {
        // The outer try guards only the lookups. Each assignment below has its own try, so a
        // missing field or a failed call skips that field alone and the rest are still written.
        try {
            Class enterpriseClass = null;
            boolean isExtBelow4 = false;
            // A nested class with the EnterpriseField name marks SDKs where each enterprise field
            // is an object. If it is absent, isExtBelow4 is set and every assignment below writes
            // the String field directly.
            Class[] wcClasses = WifiConfiguration.class.getClasses();
            for (Class wcClass : wcClasses) {
                if (wcClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
                    enterpriseClass = wcClass;
                    break;
                }
            }

            if (enterpriseClass == null) {
                isExtBelow4 = true;
            }
            // Get the fields related to enterprise
            Field eapField = null;
            Field phase2Field = null;
            Field anonymousIdentityField = null;
            Field caCertField = null;
            Field privateKeyField = null;
            Field identityField = null;
            Field passwordField = null;
            Field clientCertField = null;
            Field engineField = null;
            Field engineIdField = null;

            // getFields returns public fields only, and any name not found leaves its variable
            // null. Using that variable then throws NullPointerException inside that field's own
            // try, which skips it.
            Field[] wcFields = WifiConfiguration.class.getFields();
            // Dispatching Field vars
            for (Field wcField : wcFields) {
                if (wcField.getName().equals(INT_ANONYMOUS_IDENTITY)) {
                    anonymousIdentityField = wcField;
                } else if (wcField.getName().equals(INT_CA_CERT)) {
                    caCertField = wcField;
                } else if (wcField.getName().equals(INT_CLIENT_CERT)) {
                    clientCertField = wcField;
                } else if (wcField.getName().equals(INT_EAP)) {
                    eapField = wcField;
                } else if (wcField.getName().equals(INT_IDENTITY)) {
                    identityField = wcField;
                } else if (wcField.getName().equals(INT_PASSWORD)) {
                    passwordField = wcField;
                } else if (wcField.getName().equals(INT_PHASE2)) {
                    phase2Field = wcField;
                } else if (wcField.getName().equals(INT_PRIVATE_KEY)) {
                    privateKeyField = wcField;
                } else if (wcField.getName().equals("engine")) {
                    engineField = wcField;
                } else if (wcField.getName().equals("engine_id")) {
                    engineIdField = wcField;
                }
            }

            Method setValueMethod = null;
            if (!isExtBelow4) {
                Method[] methodList = enterpriseClass.getMethods();
                // The loop has no break, so if several methods are named setValue, the last one
                // returned is used.
                for (Method m : methodList) {
                    if (m.getName().trim().equals("setValue")) {
                        setValueMethod = m;
                    }
                }
            }

            try {
                // The direct branch writes ENTERPRISE_EAP. The object branch calls setValue on the
                // field's current EnterpriseField instance with the eap argument.
                if (isExtBelow4) {
                    eapField.set(config, ENTERPRISE_EAP);
                } else {
                    setValueMethod.invoke(eapField.get(config), eap);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    phase2Field.set(config, ENTERPRISE_PHASE2);
                } else {
                    setValueMethod.invoke(phase2Field.get(config), phase2);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    anonymousIdentityField.set(config, ENTERPRISE_ANON_IDENT);
                } else {
                    setValueMethod.invoke(anonymousIdentityField.get(config), ENTERPRISE_ANON_IDENT);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    caCertField.set(config, ENTERPRISE_CA_CERT);
                } else {
                    setValueMethod.invoke(caCertField.get(config), ENTERPRISE_CA_CERT);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    privateKeyField.set(config, ENTERPRISE_PRIV_KEY);
                } else {
                    setValueMethod.invoke(privateKeyField.get(config), ENTERPRISE_PRIV_KEY);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    identityField.set(config, identity);
                } else {
                    setValueMethod.invoke(identityField.get(config), identity);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    passwordField.set(config, password);
                } else {
                    setValueMethod.invoke(passwordField.get(config), password);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    clientCertField.set(config, ENTERPRISE_CLIENT_CERT);
                } else {
                    setValueMethod.invoke(clientCertField.get(config), ENTERPRISE_CLIENT_CERT);
                }
            } catch (Exception e) {
            }

            try {
                if (isExtBelow4) {
                    // engine gets the string 0, and engine_id is set in the same try, so if the
                    // engine write fails, engine_id is not written.
                    engineField.set(config, "0");
                    engineIdField.set(config, "");
                } else {
                    setValueMethod.invoke(engineField.get(config), "0");
                    setValueMethod.invoke(engineIdField.get(config), "");
                }
            } catch (Exception e) {
            }

        } catch (Exception e) {
            // Only failures in the lookups reach here; they are printed, and the configuration
            // keeps whatever was written before the failure.
            e.printStackTrace();
        }

    }

    /**
     * 连接一般 wifi: a WPA/WPA2 network with a pre-shared password. Returns the id assigned by
     * addNetwork, or -1 when adding or enabling fails, as the enterprise overload does.
     */
    public static int connect(Context context, int networkId, String ssid, String password, boolean hidden) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = convertToQuotedString(ssid);
        config.networkId = networkId;
        config.priority = 40;
        config.hiddenSSID = hidden;
        // Only WPA_PSK is set; unlike the enterprise overload, the cipher and protocol sets are
        // not touched.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The quotes mark the password as an ASCII passphrase rather than a hex key.
        config.preSharedKey = convertToQuotedString(password);
        return addAndEnable(wifiManager, config);
    }

    /**
     * Disables the current network first, then disconnects, enables the target with the others
     * disabled and asks to reconnect. The return value is only enableNetwork's result, not whether
     * the link comes up. An id with no saved entry throws IllegalAccessException after the current
     * network has already been disabled.
     */
    public static boolean connect(Context context, int networkID) throws IllegalAccessException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        removeCurrentConnectedWiFi(wifiManager);
        LogUtil.e("WifiConnectUtil-->want to connect new wifi networkId : " + networkID);
        WifiConfiguration config = getSysConfigByNetworkId(wifiManager, networkID);
        if (config != null) {
            wifiManager.disconnect();
            boolean nRet = wifiManager.enableNetwork(config.networkId, true);
            wifiManager.reconnect();
            return nRet;
        } else {
            throw new IllegalAccessException();
        }
    }

    /**
     * Returns false when no saved SSID matches. Otherwise it delegates to the id overload, which
     * can still throw if the entry disappears between the two lookups.
     */
    public static boolean connect(Context context, String ssid) throws IllegalAccessException {
        int networkID = getNetworkIdBySSID(context, ssid);
        LogUtil.e("EAPWifi_networkID->" + networkID);
        if (networkID != -1) {
            return connect(context, networkID);
        } else {
            return false;
        }
    }
}
