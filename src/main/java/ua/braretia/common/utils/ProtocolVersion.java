/*
 * Maps Minecraft protocol numbers to named releases and orders those releases. Each constant
 * carries its protocol number and a position, and all comparisons use the position. The protocol
 * number cannot be used for ordering: MINECRAFT_1_6_4 has 78 but MINECRAFT_1_8 has 47, while their
 * positions, 6 and 9, order them correctly. A static initializer builds a Trove int map for lookup
 * and records the highest known protocol number.
 */
package ua.braretia.common.utils;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

public enum ProtocolVersion {

    MINECRAFT_FUTURE(-1, 23),
    MINECRAFT_1_13_2(404, 22),
    MINECRAFT_1_13_1(401, 21),
    MINECRAFT_1_13(393, 20),
    MINECRAFT_1_12_2(340, 19),
    MINECRAFT_1_12_1(338, 18),
    MINECRAFT_1_12(335, 17),
    MINECRAFT_1_11_1(316, 16),
    MINECRAFT_1_11(315, 15),
    MINECRAFT_1_10(210, 14),
    MINECRAFT_1_9_4(110, 13),
    MINECRAFT_1_9_2(109, 12),
    MINECRAFT_1_9_1(108, 11),
    MINECRAFT_1_9(107, 10),
    MINECRAFT_1_8(47, 9),
    MINECRAFT_1_7_10(5, 8),
    MINECRAFT_1_7_5(4, 7),
    MINECRAFT_1_6_4(78, 6),
    MINECRAFT_1_6_2(74, 5),
    MINECRAFT_1_6_1(73, 4),
    MINECRAFT_1_5_2(61, 3),
    MINECRAFT_1_5_1(60, 2),
    MINECRAFT_1_4_7(51, 1),
    UNKNOWN(-1, 0);

    private int version;
    private int position;
    private static TIntObjectMap<ProtocolVersion> versions = new TIntObjectHashMap<>();

    private static int maxVersion;

    static {
        for (ProtocolVersion version : values()) {
            versions.put(version.version, version);
            maxVersion = Math.max(maxVersion, version.version);
        }
    }

    ProtocolVersion(int version, int position) {
        this.version = version;
        this.position = position;
    }

    public int getVersion() {
        return version;
    }

    public boolean isBeforeOrEq(ProtocolVersion another) {
        // Example: MINECRAFT_1_8.isBeforeOrEq(MINECRAFT_1_9) compares 9 with 10 and returns true.
        return Integer.compare(position, another.position) <= 0;
    }

    public boolean isBefore(ProtocolVersion another) {
        return Integer.compare(position, another.position) < 0;
    }

    public boolean isAfter(ProtocolVersion another) {
        return Integer.compare(position, another.position) > 0;
    }

    public static ProtocolVersion getVersion(int version) {
        ProtocolVersion protocolVersion = versions.get(version);
        if (protocolVersion != null) {
            return protocolVersion;
        }
        // Examples: 404 finds MINECRAFT_1_13_2; 500 is absent and above 404, so MINECRAFT_FUTURE;
        // 100 is absent and not above 404, so UNKNOWN.
        return version > maxVersion ? MINECRAFT_FUTURE : UNKNOWN;
    }
}
