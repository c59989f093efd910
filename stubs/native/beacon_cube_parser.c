/*
 * Stand-in for the native library BeaconCubeParserV101 (the beacon vendor's advert parser), which
 * can't be had. Written from its callers: com.NorviNia.BeaconManager declares
 * "final native byte[] parse(byte[] advData, byte[] macaddress)" and AdvertisementParser reads the
 * result as JSON text with keys macaddr, major, minor, uuid, version, battery, pwr_offset and
 * connectable.
 *
 * The vendor's advert format is not known, so this stand-in defines its own. advData is the
 * scan record after the matched prefix (AdvertisementParser passes 24 bytes, or 20 for the
 * "02 01 06 03 03 01 A0 17 FF 88 88" prefix):
 *   bytes  0..15  uuid, written as 32 upper-case hex digits
 *   bytes 16..17  major, big-endian
 *   bytes 18..19  minor, big-endian
 *   byte  20      pwr_offset, unsigned (the Java reads values above 128 as 128 - value)
 *   byte  21      version
 *   byte  22      battery, in tenths of a volt (the Java maps 21..28 to 0..100 %)
 *   byte  23      flags, bit 0 = connectable
 * Bytes 20..23 missing from a 20-byte advert read as 0. macaddress is the 6 address bytes;
 * macaddr is written as 12 upper-case hex digits without colons. An advert shorter than 20 bytes
 * or an address that is not 6 bytes gives "{}", which the Java skips.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jbyteArray JNICALL Java_com_NorviNia_BeaconManager_parse(JNIEnv *env, jobject self,
        jbyteArray advData, jbyteArray macaddress)
{
    unsigned char adv[24] = {0}, mac[6];
    char uuid[33], json[256];
    jsize advLen = advData ? (*env)->GetArrayLength(env, advData) : 0;
    jsize macLen = macaddress ? (*env)->GetArrayLength(env, macaddress) : 0;
    int n = 2, i;
    jbyteArray out;

    strcpy(json, "{}");
    if (advLen >= 20 && macLen == 6) {
        (*env)->GetByteArrayRegion(env, advData, 0, advLen < 24 ? advLen : 24, (jbyte *) adv);
        (*env)->GetByteArrayRegion(env, macaddress, 0, 6, (jbyte *) mac);
        for (i = 0; i < 16; i++)
            sprintf(uuid + 2 * i, "%02X", adv[i]);
        n = snprintf(json, sizeof json,
                "{\"macaddr\":\"%02X%02X%02X%02X%02X%02X\",\"major\":%d,\"minor\":%d,\"uuid\":\"%s\","
                "\"version\":%d,\"battery\":%d,\"pwr_offset\":%d,\"connectable\":%d}",
                mac[0], mac[1], mac[2], mac[3], mac[4], mac[5], adv[16] << 8 | adv[17],
                adv[18] << 8 | adv[19], uuid, adv[21], adv[22], adv[20], adv[23] & 1);
    }
    out = (*env)->NewByteArray(env, n);
    if (out)
        (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) json);
    return out;
}
