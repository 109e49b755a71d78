package ua.braretia.klimenko.utils;

import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

public class LocationUtils {

	private static final BlockFace[] faces = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};

	/**
	 * Сторона света по yaw от 0 до 360: 0 юг, 90 запад, 180 север, 270 восток.
	 */
	public static BlockFace getDirectionFace(float yaw) {
		return faces[Math.round(yaw / 90) & 3];
	}

	/**
	 * Поворот вокруг X на месте.
	 */
	private static void rotateX(Vector v, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double y = v.getY() * cos - v.getZ() * sin;
		double z = v.getY() * sin + v.getZ() * cos;
		v.setY(y).setZ(z);
	}

	/**
	 * Поворот вокруг Y на месте: x' = x cos a + z sin a, z' = -x sin a + z cos a.
	 */
	public static void rotateY(Vector v, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double x = v.getX() * cos + v.getZ() * sin;
		double z = -v.getX() * sin + v.getZ() * cos;
		v.setX(x).setZ(z);
	}

	/**
	 * Поворот вокруг Z на месте.
	 */
	private static void rotateZ(Vector v, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double x = v.getX() * cos - v.getY() * sin;
		double y = v.getX() * sin + v.getY() * cos;
		v.setX(x).setY(y);
	}

	/**
	 * Поворот вокруг X, затем Y, затем Z.
	 */
	public static void rotateXYZ(Vector v, double x, double y, double z) {
		rotateX(v, x);
		rotateY(v, y);
		rotateZ(v, z);
	}

	/**
	 * Поворот вокруг Z, затем Y, затем X: отменяет rotateXYZ с обратными углами.
	 */
	public static void rotateZYX(Vector v, double z, double y, double x) {
		rotateZ(v, z);
		rotateY(v, y);
		rotateX(v, x);
	}

	/**
	 * Первая точка отрезка от origin до origin + dir внутри коробки (min и max - противоположные углы), или null.
	 */
	public static Vector getIntersectionRayAABB(Vector origin, Vector dir, Vector min, Vector max) {
		double[] o = {origin.getX(), origin.getY(), origin.getZ()};
		double[] d = {dir.getX(), dir.getY(), dir.getZ()};
		double[] a = {min.getX(), min.getY(), min.getZ()};
		double[] b = {max.getX(), max.getY(), max.getZ()};
		double enter = 0;
		double exit = 1;
		for (int i = 0; i < 3; i++) {
			double low = Math.min(a[i], b[i]);
			double high = Math.max(a[i], b[i]);
			if (d[i] == 0) {
				if (o[i] < low || o[i] > high) {
					return null;
				}
				continue;
			}
			double t1 = (low - o[i]) / d[i];
			double t2 = (high - o[i]) / d[i];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
			if (enter > exit) {
				return null;
			}
		}
		return origin.clone().add(dir.clone().multiply(enter));
	}
}
