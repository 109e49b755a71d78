/*
 * Describes the posable limbs of an armor stand: each constant reads and writes its pose as an
 * EulerAngle and carries a box, given as offsets from a pivot, that is used to test whether a ray
 * hits that limb. The ray test moves the ray into the limb's local frame by subtracting the pivot,
 * undoing the stand's yaw and then the limb's pose. It then checks the box and applies the same
 * rotations in reverse to return the hit point in world space.
 */
package ua.braretia.klimenko.utils.stand;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

import ua.braretia.klimenko.utils.LocationUtils;

public enum StandLimb {

    HEAD(new Vector(), new Vector(), new Vector()) {
        @Override
        public void setVector(ArmorStand stand, EulerAngle angle) {
            stand.setHeadPose(angle);
        }

        @Override
        public EulerAngle getVector(ArmorStand stand) {
            return stand.getHeadPose();
        }
    },
    BODY(new Vector(), new Vector(), new Vector()) {
        @Override
        public void setVector(ArmorStand stand, EulerAngle angle) {
            stand.setBodyPose(angle);
        }

        @Override
        public EulerAngle getVector(ArmorStand stand) {
            return stand.getBodyPose();
        }
    },
    RIGHT_ARM(new Vector(), new Vector(), new Vector()) {
        @Override
        public void setVector(ArmorStand stand, EulerAngle angle) {
            stand.setRightArmPose(angle);
        }

        @Override
        public EulerAngle getVector(ArmorStand stand) {
            return stand.getRightArmPose();
        }
    },
    /**
     * Offsets are in blocks built from pixels: the box runs from (0, -0.625, -0.0625) to (0.125,
     * 0.125, 0.0625) around a pivot 0.3125 to the side of and 1.375 above the stand's location.
     */
    LEFT_ARM(new Vector(0, -Pixels.TEN, -Pixels.ONE), new Vector(Pixels.TWO, Pixels.TWO, Pixels.ONE), new Vector(Pixels.FIVE, 1.375, 0)) {
        @Override
        public void setVector(ArmorStand stand, EulerAngle angle) {
            stand.setLeftArmPose(angle);
        }

        @Override
        public EulerAngle getVector(ArmorStand stand) {
            return stand.getLeftArmPose();
        }
    },

    RIGHT_LEG(new Vector(), new Vector(), new Vector()) {
        @Override
        public void setVector(ArmorStand stand, EulerAngle angle) {
            stand.setRightLegPose(angle);
        }

        @Override
        public EulerAngle getVector(ArmorStand stand) {
            return stand.getRightLegPose();
        }
    },
    LEFT_LEG(new Vector(), new Vector(), new Vector()) {
        @Override
        public void setVector(ArmorStand stand, EulerAngle angle) {
            stand.setLeftLegPose(angle);
        }

        @Override
        public EulerAngle getVector(ArmorStand stand) {
            return stand.getLeftLegPose();
        }
    };

    /**
     * minOff and maxOff are opposite corners of the limb's box in its local frame, measured from
     * the pivot; centerOff places the pivot relative to the stand's location before yaw is
     * applied.
     */
    private Vector minOff;
    private Vector maxOff;
    private Vector centerOff;

    StandLimb(Vector minOff, Vector maxOff, Vector centerOff) {
        this.minOff = minOff;
        this.maxOff = maxOff;
        this.centerOff = centerOff;
    }

    public abstract void setVector(ArmorStand stand, EulerAngle angle);

    public abstract EulerAngle getVector(ArmorStand stand);

    public Location getIntersectionRay(ArmorStand armorStand, Location ray) {
        // The view direction is normalized and scaled to length 10 before the test; the result is
        // null when the limb is missed.
        return getIntersectionRay(armorStand, ray.toVector(), ray.getDirection().normalize().multiply(10));
    }

    @Nullable
    public Location getIntersectionRay(ArmorStand armorStand, Vector origin, Vector dir) {
        EulerAngle rot = getVector(armorStand);
        // The Z and Y pose angles have their signs flipped while X keeps its sign, and the pose
        // rotations below use these three values.
        double angleZ = -rot.getZ();
        double angleY = -rot.getY();
        double angleX = rot.getX();

        // pivot point of the limb in world space
        Location center = armorStand.getLocation();
        // Yaw is negated before conversion, so a stand yaw of 90 degrees gives -π/2; the pivot
        // offset is rotated by it to follow the stand's facing.
        double yawStandRadians = FastMath.toRadians(-center.getYaw());
        // Cloned because rotateY changes the vector it is given, and centerOff is shared by every
        // use of this constant.
        Vector centerOffClone = centerOff.clone();
        LocationUtils.rotateY(centerOffClone, yawStandRadians);
        center.add(centerOffClone);

        // move the ray into the limb's local space
        Vector originOff = origin.clone().subtract(center.toVector());
        LocationUtils.rotateY(originOff, -yawStandRadians);
        // dir is rotated in place, so a vector passed in by the caller is left changed after this
        // call.
        LocationUtils.rotateY(dir, -yawStandRadians);

        // Undoes the pose with the negated angles in X, Y, Z order; the hit point is later
        // re-posed in Z, Y, X order with the original angles, which is the inverse sequence.
        LocationUtils.rotateXYZ(originOff, -angleX, -angleY, -angleZ);
        LocationUtils.rotateXYZ(dir, -angleX, -angleY, -angleZ);

        Vector pointOff = LocationUtils.getIntersectionRayAABB(originOff, dir, minOff, maxOff);
        if (pointOff == null) {
            return null;
        }

        // bring the hit point back to world space
        LocationUtils.rotateZYX(pointOff, angleZ, angleY, angleX);
        LocationUtils.rotateY(pointOff, yawStandRadians);
        return center.add(pointOff);
    }

    /**
     * Lengths in pixels of the stand's model, a pixel being 1/16 of a block.
     */
    private static class Pixels {
        final static double ONE = 0.0625;
        final static double TWO = 0.125;
        final static double FIVE = 0.3125;
        final static double TEN = 0.625;
        final static double TWELVE = 0.75;
    }

}
