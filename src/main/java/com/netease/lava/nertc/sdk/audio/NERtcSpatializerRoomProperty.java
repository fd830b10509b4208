/*
 * Describes the virtual room for spatial audio as a size class, a wall material, and four float
 * tuning factors that all default to 1.0. Both nested enums pair each constant with an explicit
 * int code, read through getType. That code stays the same even if constants are reordered. The
 * defaults are the small room and the transparent material, each with code 0.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 空间音效的房间属性。
 */
public class NERtcSpatializerRoomProperty {
    /** 房间大小 */
    public NERtcSpatializerRoomCapacity roomCapacity = NERtcSpatializerRoomCapacity.kNERtcSpatializerRoomCapacitySmall;
    /** 房间材质 */
    public NERtcSpatializerMaterialName material = NERtcSpatializerMaterialName.kNERtcSpatializerMaterialTransparent;
    /** 反射比例 */
    public float reflectionScalar = 1.0f;
    /** 混响增益 */
    public float reverbGain = 1.0f;
    /** 混响时间 */
    public float reverbTime = 1.0f;
    /** 混响亮度 */
    public float reverbBrightness = 1.0f;

    /**
     * 房间大小。
     */
    public enum NERtcSpatializerRoomCapacity {
        /**
         * Codes run 0 to 4 in declaration order, so getType equals ordinal() today; getType keeps
         * reporting the stored code even if the constants are rearranged.
         */
        kNERtcSpatializerRoomCapacitySmall(0),
        kNERtcSpatializerRoomCapacityMedium(1),
        kNERtcSpatializerRoomCapacityLarge(2),
        kNERtcSpatializerRoomCapacityHuge(3),
        kNERtcSpatializerRoomCapacityNone(4);

        private final int type;

        NERtcSpatializerRoomCapacity(int type) {
            this.type = type;
        }

        /**
         * Returns the fixed code given in the constructor, e.g. 2 for the large room.
         */
        public int getType() {
            return type;
        }
    }

    /**
     * 房间材质。
     */
    public enum NERtcSpatializerMaterialName {
        /**
         * Codes 0 to 23 follow declaration order with no gaps, from Transparent at 0 to Uniform at
         * 23; a new material must get a code not already used.
         */
        kNERtcSpatializerMaterialTransparent(0),
        kNERtcSpatializerMaterialAcousticCeilingTiles(1),
        kNERtcSpatializerMaterialBrickBare(2),
        kNERtcSpatializerMaterialBrickPainted(3),
        kNERtcSpatializerMaterialConcreteBlockCoarse(4),
        kNERtcSpatializerMaterialConcreteBlockPainted(5),
        kNERtcSpatializerMaterialCurtainHeavy(6),
        kNERtcSpatializerMaterialFiberGlassInsulation(7),
        kNERtcSpatializerMaterialGlassThin(8),
        kNERtcSpatializerMaterialGlassThick(9),
        kNERtcSpatializerMaterialGrass(10),
        kNERtcSpatializerMaterialLinoleumOnConcrete(11),
        kNERtcSpatializerMaterialMarble(12),
        kNERtcSpatializerMaterialMetal(13),
        kNERtcSpatializerMaterialParquetOnConcrete(14),
        kNERtcSpatializerMaterialPlasterRough(15),
        kNERtcSpatializerMaterialPlasterSmooth(16),
        kNERtcSpatializerMaterialPlywoodPanel(17),
        kNERtcSpatializerMaterialPolishedConcreteOrTile(18),
        kNERtcSpatializerMaterialSheetrock(19),
        kNERtcSpatializerMaterialWaterOrIceSurface(20),
        kNERtcSpatializerMaterialWoodCeiling(21),
        kNERtcSpatializerMaterialWoodPanel(22),
        kNERtcSpatializerMaterialUniform(23);

        private final int type;

        NERtcSpatializerMaterialName(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
