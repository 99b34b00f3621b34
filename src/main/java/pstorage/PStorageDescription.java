/*
 * Decodes a die's reply describing one storage record, then asks for the next one, so record ids
 * are walked upward. parse reads an error byte and, when it is zero, the record's id, type,
 * access, text fields, limits and current value, and stores a PStorageRecordDescription for that
 * id in die.valueDescriptions. apply sends a request built for the parsed id plus one while error
 * is zero, and calls us.dicepl.android.sdk.b once a reply reports an error. serialize writes the
 * two-byte id that a request carries.
 */
package pstorage;

import java.nio.ByteBuffer;

import us.dicepl.android.sdk.DiceController;
import us.dicepl.android.sdk.Die;
import us.dicepl.android.sdk.protocol.constants.Constants;
import us.dicepl.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.dicepl.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.dicepl.android.sdk.protocol.payload.storage.record.String32Value;
import us.dicepl.android.sdk.protocol.payload.storage.record.Value;
import us.dicepl.android.sdk.protocol.payload.storage.record.Vector3;
import us.dicepl.android.sdk.protocol.payload.storage.record.Vector3Value;

public class PStorageDescription extends PStorageMessage {
    private static String simpleName = PStorageDescription.class.getSimpleName();

    public static final PayloadCreator<PStorageDescription> CREATOR
            = new PayloadCreator<PStorageDescription>() {
        @Override
        public PStorageDescription create(Die die, byte[] data) {
            PStorageDescription instance = new PStorageDescription();

            // parsing fills in the instance's fields; the returned buffer is not needed
            instance.parse(die, data);

            return instance;
        }
    };

    /**
     * Id written by serialize; parse overwrites it with the id in the reply, and apply then adds
     * one to it.
     */
    private int recordId = 0;

    public PStorageDescription() { }

    public PStorageDescription(int recordId)
    {
        this.recordId = recordId;
    }

    @Override
    public void apply(Die die) {
        // The reply's error byte ends the walk: the first reply with a nonzero error stops further
        // requests.
        if (error == 0) {
            // recursive send next request
            DiceController.a(
                    new Packet(
                            518,
                            new Payload(
                                    3,
                                    new PStorageDescription(this.recordId + 1)
                            )
                    ),
                    die
            );
        } else {
            us.dicepl.android.sdk.b.c(die);
        }
    }

    @Override
    public ByteBuffer parse(Die die, byte[] data) {
        int tmp;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        error = buffer.get();
        if (error == 0) {
            // Little-endian 16-bit id; masking with 0xFF stops sign extension, so bytes 0x34, 0x12
            // give 0x1234 (4660) and 0xFF, 0xFF give 65535 rather than -1.
            recordId = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
            Constants.PStorageType type = Constants.PStorageType.getType(buffer.get());
            byte access = buffer.get();
            // Fixed-width text fields follow: 24 bytes of name, 64 of description, then 8 of
            // units, each turned into a String by bytesToString.
            byte[] byteValue = new byte[24];
            for (int i = 0; i < byteValue.length; i++) {
                byteValue[i] = buffer.get();
            }
            String name = bytesToString(byteValue);
            byteValue = new byte[64];
            for (int i = 0; i < byteValue.length; i++) {
                byteValue[i] = buffer.get();
            }
            String description = bytesToString(byteValue);
            byteValue = new byte[8];
            for (int i = 0; i < byteValue.length; i++) {
                byteValue[i] = buffer.get();
            }
            String units = bytesToString(byteValue);
            // Little-endian 32-bit min; the fourth byte lands in the sign bit, so FF FF FF FF
            // reads as -1 and 00 00 00 80 as Integer.MIN_VALUE.
            tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
            tmp |= (buffer.get()&0xFF) << 16;
            tmp |= (buffer.get()&0xFF) << 24;
            int min = tmp;
            tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
            tmp |= (buffer.get()&0xFF) << 16;
            tmp |= (buffer.get()&0xFF) << 24;
            int max = tmp;
            PStorageRecordDescription recordDescription = null;
            Value value = null;
            // The value starts 109 bytes in (1 error, 2 id, 1 type, 1 access, 96 text, 8 limits)
            // and is 4 bytes for an int, 12 for a vector or 32 for a string; a shorter reply makes
            // buffer.get throw BufferUnderflowException.
            switch (type) {
                case PSTORAGE_TYPE_INT:
                    tmp = (buffer.get()&0xFF) | ((buffer.get()&0xFF) << 8);
                    tmp |= (buffer.get()&0xFF) << 16;
                    tmp |= (buffer.get()&0xFF) << 24;
                    value = new IntegerValue(tmp);
                    recordDescription = new PStorageRecordDescription<Integer>(this.recordId, type, access, name, description, units, min, max, value);
                    // PStorageValue.parse later looks up the record's type in this map by the same
                    // id.
                    die.valueDescriptions.put(this.recordId, recordDescription);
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
                    value = new Vector3Value(vector);
                    recordDescription = new PStorageRecordDescription<Vector3>(this.recordId, type, access, name, description, units, min, max, value);
                    die.valueDescriptions.put(this.recordId, recordDescription);
                    break;
                case PSTORAGE_TYPE_STR32:
                    byteValue = new byte[32];
                    for (int i = 0; i < byteValue.length; i++) {
                        byteValue[i] = buffer.get();
                    }
                    String string = bytesToString(byteValue);
                    value = new String32Value(string);
                    recordDescription = new PStorageRecordDescription<String>(this.recordId, type, access, name, description, units, min, max, value);
                    die.valueDescriptions.put(this.recordId, recordDescription);
                    break;
                default:
                    // Any other type aborts parsing with PStorageException, and nothing is stored
                    // for this record.
                    throw new PStorageException("PStorage record type is invalid.");
            }
        }
        return buffer;
    }

    @Override
    public ByteBuffer serialize() {
        // Two bytes, low byte first: id 4660 (0x1234) is written as 0x34 then 0x12, and the buffer
        // is returned with its position after them.
        ByteBuffer b = ByteBuffer.allocate(2);
        b.put((byte) (this.recordId & 0xFF));
        b.put((byte) ((this.recordId & 0xFF00) >> 8));
        return b;
    }
}
