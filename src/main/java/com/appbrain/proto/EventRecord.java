/*
 * Holds one record with an int code, a long timestamp and two strings, and reads and writes it in
 * the protocol buffer wire format. Each field has its own presence bit in bitField0_. The
 * dispatcher a(l.i, ...) handles creation, merging, stream parsing and parser lookup. a(g) writes
 * only the fields whose bits are set, and d() sizes those same fields and caches the total. The
 * static setters, which EventRecordBuilder also uses, set a field's bit together with its value.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class EventRecord extends l
    implements t {
  // presence bits of the optional fields
  public int bitField0_;
  /**
   * Bit 1 marks code_, 2 timestamp_, 4 source_ and 8 message_; a field whose bit is clear is
   * skipped when writing and sizing.
   */
  public int code_;
  public long timestamp_;
  public String source_;
  public String message_;

  public EventRecord() {
    source_ = "";
    message_ = "";
  }

  @Override
  public final Object a(l.i method, Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new EventRecord();
      case IS_INITIALIZED:
        return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
        return null;
      case NEW_BUILDER:
        return new EventRecordBuilder((byte) 0);
      case VISIT: {
        l.j visitor = (l.j) arg1;
        EventRecord other = (EventRecord) arg2;
        // Both presence flags are passed with each value, so the visitor can tell an unset field
        // from one set to zero.
        code_ = visitor.a(hasCode(),
            code_, other.hasCode(), other.code_);
        timestamp_ = visitor.a(hasTimestamp(),
            timestamp_, other.hasTimestamp(), other.timestamp_);
        source_ = visitor.a(hasSource(),
            source_, other.hasSource(), other.source_);
        message_ = visitor.a(hasMessage(),
            message_, other.hasMessage(), other.message_);
        // Only for the visitor l.h.a are the other record's bits ORed in, so a field set on either
        // side stays marked for writing.
        if (visitor == l.h.a) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        f input = (f) arg1;
        boolean done = false;
        while (!done) {
          try {
            // A tag is the field number shifted left three bits plus a wire type, so 24 is field 3
            // varint (3<<3|0), 32 field 4, 42 field 5 length-delimited (5<<3|2) and 50 field 6.
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Any other tag goes to a(tag, input), and a false result ends the loop just as
                // tag 0 does.
                if (!a(tag, input)) {
                  done = true;
                }
                break;
              }
              case 24: {
                bitField0_ |= 1;
                code_ = input.e();
                break;
              }
              case 32: {
                bitField0_ |= 2;
                timestamp_ = input.d();
                break;
              }
              case 42: {
                String value = input.i();
                bitField0_ |= 4;
                source_ = value;
                break;
              }
              case 50: {
                String value = input.i();
                bitField0_ |= 8;
                message_ = value;
                break;
              }
            }
          } catch (o e) {
            // Read failures leave as RuntimeException; an IOException is first wrapped in o so
            // both paths pass through a(this).
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(new o(e.getMessage()).a(this));
          }
        }
        // falls through to return the default instance
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile PARSER lets later calls skip the lock, and the second check inside the lock
        // keeps two threads from both creating one.
        if (PARSER == null) {
          synchronized (EventRecord.class) {
            if (PARSER == null) {
              PARSER = new l.b(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  public static final EventRecord DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new EventRecord();
    DEFAULT_INSTANCE.n();
  }

  public static EventRecord getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile v PARSER;

  public static v getParser() {
    return DEFAULT_INSTANCE.l();
  }

  @Override
  public final void a(com.appbrain.e.g output)
      throws IOException {
    // Fields are written in field-number order 3 to 6, each only if its bit is set, and b_3 is
    // written last.
    if ((bitField0_ & 0x00000001) == 0x00000001) {
      output.b(3, code_);
    }
    if ((bitField0_ & 0x00000002) == 0x00000002) {
      output.a(4, timestamp_);
    }
    if ((bitField0_ & 0x00000004) == 0x00000004) {
      output.a(5, source_);
    }
    if ((bitField0_ & 0x00000008) == 0x00000008) {
      output.a(6, message_);
    }
    b_3.a(output);
  }

  @Override
  public final int d() {
    // -1 in c_3 means no size has been stored yet; any other value is returned as is.
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if ((bitField0_ & 0x00000001) == 0x00000001) {
      size += com.appbrain.e.g.d(3, code_);
    }
    if ((bitField0_ & 0x00000002) == 0x00000002) {
      size += com.appbrain.e.g.c(4, timestamp_);
    }
    if ((bitField0_ & 0x00000004) == 0x00000004) {
      size += com.appbrain.e.g.b(5, source_);
    }
    if ((bitField0_ & 0x00000008) == 0x00000008) {
      size += com.appbrain.e.g.b(6, message_);
    }
    size += b_3.d();
    c_3 = size;
    return size;
  }

  public static EventRecordBuilder newBuilder() {
   return (EventRecordBuilder) DEFAULT_INSTANCE.p();
  }

  public static final class EventRecordBuilder extends
        l.a implements t {
    public EventRecordBuilder() {
      super(EventRecord.getDefaultInstance());
    }

    /**
     * The byte argument only picks this overload for NEW_BUILDER; it delegates to the no-argument
     * constructor.
     */
    public EventRecordBuilder(byte unused) {
      this();
    }

    /**
     * Each setter calls e() before writing into a_3 through the static setter, then returns this
     * for chaining.
     */
    public final EventRecordBuilder setCode(int value) {
      e();
      EventRecord.setCode((EventRecord) a_3, value);
      return this;
    }

    public final EventRecordBuilder setTimestamp(long value) {
      e();
      EventRecord.setTimestamp((EventRecord) a_3, value);
      return this;
    }

    public final EventRecordBuilder setSource(String value) {
      e();
      EventRecord.setSource((EventRecord) a_3, value);
      return this;
    }

    public final EventRecordBuilder setMessage(String value) {
      e();
      EventRecord.setMessage((EventRecord) a_3, value);
      return this;
    }
  }

  /**
   * The bit is set with the value, so even a zero code counts as present and is written.
   */
  public static void setCode(EventRecord instance, int value) {
    instance.bitField0_ |= 0x00000001;
    instance.code_ = value;
  }
  private boolean hasCode() {
    return (bitField0_ & 0x00000001) == 0x00000001;
  }
  public final int getCode() {
    return code_;
  }

  public static void setTimestamp(EventRecord instance, long value) {
    instance.bitField0_ |= 0x00000002;
    instance.timestamp_ = value;
  }
  private boolean hasTimestamp() {
    return (bitField0_ & 0x00000002) == 0x00000002;
  }
  public final long getTimestamp() {
    return timestamp_;
  }

  public static void setSource(EventRecord instance, String value) {
    // Null is rejected before the bit is touched, so a failed call leaves the record unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    instance.bitField0_ |= 0x00000004;
    instance.source_ = value;
  }
  private boolean hasSource() {
    return (bitField0_ & 0x00000004) == 0x00000004;
  }
  public final String getSource() {
    return source_;
  }

  public static void setMessage(EventRecord instance, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    instance.bitField0_ |= 0x00000008;
    instance.message_ = value;
  }
  private boolean hasMessage() {
    return (bitField0_ & 0x00000008) == 0x00000008;
  }
  public final String getMessage() {
    return message_;
  }
}
