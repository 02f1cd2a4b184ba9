package app.parcel;

import android.os.Parcel;

/**
 * A VersionedParcel over an android.os.Parcel: each field is its id, then its value.
 */
public class ParcelImpl extends VersionedParcel {
	public final Parcel parcel;

	public ParcelImpl(Parcel parcel) {
		this.parcel = parcel;
	}

	// The copy reads and writes the same parcel at its current position.
	@Override
	public VersionedParcel createCopy() {
		return new ParcelImpl(parcel);
	}

	// A Parcel is written as each value comes, so nothing is held back.
	@Override
	public void flush() {}

	/**
	 * Reads the next field's id; when it is not fieldId the parcel goes back to where it was.
	 */
	@Override
	public boolean isFieldSet(int fieldId) {
		int position = parcel.dataPosition();
		if (parcel.dataAvail() > 0 && parcel.readInt() == fieldId) {
			return true;
		}
		parcel.setDataPosition(position);
		return false;
	}

	@Override
	public String getTagName() {
		return getClass().getSimpleName();
	}

	@Override
	public void writeFieldHeader(int fieldId) {
		parcel.writeInt(fieldId);
	}
}
