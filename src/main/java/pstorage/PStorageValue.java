/*
 * Decodes a die's reply to a record value read and passes on the result. parse reads an error byte
 * and the two-byte id, then, when error is zero, takes the record's type from the description
 * already stored in die.valueDescriptions and decodes a 4-byte int, three 4-byte ints as a vector,
 * or 32 bytes as a string. apply hands the id and typed value, or on failure a
 * PStorageReadException carrying the error and id, to methods of us.dicepl.android.sdk.b.
 * serialize writes the id of the record to request.
 */
package pstorage;

import java.nio.ByteBuffer;

import us.dicepl.android.sdk.Die;
import us.dicepl.android.sdk.exception.PStorageReadException;
import us.dicepl.android.sdk.protocol.constants.Constants;
import us.dicepl.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.dicepl.android.sdk.protocol.payload.storage.record.String32Value;
import us.dicepl.android.sdk.protocol.payload.storage.record.Value;
import us.dicepl.android.sdk.protocol.payload.storage.record.Vector3;
import us.dicepl.android.sdk.protocol.payload.storage.record.Vector3Value;

public class PStorageValue extends PStorageMessage {

    public static final PayloadCreator<PStorageValue> CREATOR
            = new PayloadCreator<PStorageValue>() {
        @Override
        public PStorageValue create(Die die, byte[] data) {
            PStorageValue instance = new PStorageValue();

            // parsing fills in the instance's fields; the returned buffer is not needed
            instance.parse(die, data);

            return instance;
        }
    };

    private int recordId = 0;
    /**
     * Both stay null when the reply's error is nonzero, so apply reads them only on the error == 0
     * path.
     */
    private Constants.PStorageType type = null;
    private Value value = null;

    public PStorageValue() { }

    public PStorageValue(int recordId)
    {
        this.recordId = recordId;
    }

    @Override
    public void apply(Die die) {
        if (error == 0) {
            IntegerValue integerValue;
            Vector3Value vectorValue;
            String32Value stringValue;
            // The switch has no default case, so a type outside these three does nothing here.
            switch (type) {
                case PSTORAGE_TYPE_INT:
                    integerValue = (IntegerValue) value;
                    us.dicepl.android.sdk.b.d(die, recordId, integerValue.getValue());
                    break;
                case PSTORAGE_TYPE_VEC3D:
                    vectorValue = (Vector3Value) value;
                    us.dicepl.android.sdk.b.a(die, recordId, vectorValue.getVector());
                    break;
                case PSTORAGE_TYPE_STR32:
                    stringValue = (String32Value) value;
                    us.dicepl.android.sdk.b.a(die, recordId, stringValue.getString());
                    break;
            }
        } else {
            us.dicepl.android.sdk.b.d(die, new PStorageReadException("PStorage record value read failed", error, recordId));
        }
    }

    @Override
    public ByteBuffer parse(Die die, byte[] data) {
        int tmp;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        error = buffer.get();
        // The id is read before the error check, so a failed read can still report which record it
        // was for.
        recordId = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
        if (error == 0) {
            // Requires the record's description to be stored first by PStorageDescription.parse;
            // this reply carries no type byte, so the value's layout comes from there.
            type = die.valueDescriptions.get(recordId).getType();
            switch (type) {
                case PSTORAGE_TYPE_INT:
                    // Little-endian 32-bit int: bytes 01 00 00 00 give 1, and FF FF FF FF give -1.
                    tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
                    tmp |= (buffer.get()&0xFF) << 16;
                    tmp |= (buffer.get()&0xFF) << 24;
                    this.value = new IntegerValue(tmp);
                    break;
                case PSTORAGE_TYPE_VEC3D:
                    Vector3 vector = new Vector3();
                    tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
                    tmp |= (buffer.get()&0xFF) << 16;
                    tmp |= (buffer.get()&0xFF) << 24;
                    vector.x = tmp;
                    tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
                    tmp |= (buffer.get()&0xFF) << 16;
                    tmp |= (buffer.get()&0xFF) << 24;
                    vector.y = tmp;
                    tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
                    tmp |= (buffer.get()&0xFF) << 16;
                    tmp |= (buffer.get()&0xFF) << 24;
                    vector.z = tmp;
                    this.value = new Vector3Value(vector);
                    break;
                case PSTORAGE_TYPE_STR32:
                    // The string value is a fixed 32-byte field converted by bytesToString.
                    byte[] byteValue = new byte[32];
                    for (int i = 0; i < byteValue.length; i++) {
                        byteValue[i] = buffer.get();
                    }
                    String string = bytesToString(byteValue);
                    this.value = new String32Value(string);
                    break;
                default:
                    throw new PStorageException("PStorage record type is invalid.");
            }
        }
        return buffer;
    }

    @Override
    public ByteBuffer serialize() {
        // The request body is just the id, low byte first; any bits above the lowest 16 are
        // dropped.
        ByteBuffer b = ByteBuffer.allocate(2);
        b.put((byte) (this.recordId & 0xFF));
        b.put((byte) ((this.recordId & 0xFF00) >> 8));
        return b;
    }
}
