/*
 * Checks that ParcelImpl round-trips fields through VersionedParcel's typed reads. It also checks
 * that a field id not found at the read position yields the given default, and that looking up a
 * parcelizer class for a class with none throws ClassNotFoundException.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelImplTest {
	@Test
	public void fieldsRoundTripAndAnAbsentFieldGivesItsDefault() {
		ParcelImpl parcel = new ParcelImpl(Parcel.obtain());
		parcel.writeInt(7, 1);
		parcel.writeFieldHeader(3);
		parcel.parcel.writeParcelable(new Point(3, 4), 0);
		parcel.parcel.setDataPosition(0);

		assertEquals(7, parcel.readInt(0, 1));
		// Field 2 was never written; the next id is 3, so the default -1 comes back and field 3
		// stays next.
		assertEquals(-1, parcel.readInt(-1, 2));
		assertEquals(new Point(3, 4), parcel.readParcelable(null, 3));
		// Nothing remains after field 3, so dataAvail is 0 and the default null is returned.
		assertNull(parcel.readParcelable(null, 4));
	}

	@Test(expected = ClassNotFoundException.class)
	public void classWithNoParcelizerIsNotFound() throws ClassNotFoundException {
		VersionedParcel.getParcelizerClass(Point.class);
	}
}
