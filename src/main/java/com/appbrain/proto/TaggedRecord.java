/*
 * Holds a name, a long timestamp and a repeated list of string tags, and reads and writes them in
 * the protocol buffer wire format. Name and timestamp use presence bits 1 and 2 in bitField0_.
 * Tags have no bit and are written once per element. The dispatcher parses, merges and freezes the
 * record; MAKE_IMMUTABLE calls b() on tags_. a(g) writes and d() sizes the same fields.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class TaggedRecord extends l implements t {
  // presence bits of the optional fields
  public int bitField0_;
  public String name_;
  public long timestamp_;
  public n.e tags_;

  public TaggedRecord() {
    name_ = "";
    tags_ = l.s();
  }

  @Override
  public final Object a(l.i method, Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new TaggedRecord();
      case IS_INITIALIZED:
        return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
        tags_.b();
        return null;
      case NEW_BUILDER:
        return new TaggedRecordBuilder((byte) 0);
      case VISIT: {
        l.j visitor = (l.j) arg1;
        TaggedRecord other = (TaggedRecord) arg2;
        name_ = visitor.a(hasName(), name_, other.hasName(), other.name_);
        timestamp_ = visitor.a(hasTimestamp(),
            timestamp_, other.hasTimestamp(), other.timestamp_);
        // Tags have no presence bit, so the visitor combines the two lists alone.
        tags_ = visitor.a(tags_, other.tags_);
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
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!a(tag, input)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 length-delimited (1<<3|2), 16 is field 2 varint and 26 is field
              // 3 length-delimited. Each tag 26 appends one element, so repeated entries build up
              // in stream order.
              case 10: {
                String value = input.i();
                bitField0_ |= 1;
                name_ = value;
                break;
              }
              case 16: {
                bitField0_ |= 2;
                timestamp_ = input.d();
                break;
              }
              case 26: {
                String value = input.i();
                // When tags_.a() is false, the list is replaced by l.a(tags_) before adding, so
                // the new value goes into the replacement.
                if (!tags_.a()) {
                  tags_ = l.a(tags_);
                }
                tags_.add(value);
                break;
              }
            }
          } catch (o e) {
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(new o(e.getMessage()).a(this));
          }
        }
        return DEFAULT_INSTANCE;
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        if (PARSER == null) {
          synchronized (TaggedRecord.class) {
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

  public static final TaggedRecord DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new TaggedRecord();
    DEFAULT_INSTANCE.n();
  }

  public static TaggedRecord getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile v PARSER;

  public static v getParser() {
    return DEFAULT_INSTANCE.l();
  }

  public static TaggedRecord getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  private boolean hasName() {
    return (bitField0_ & 0x00000001) == 0x00000001;
  }
  public final String getName() {
    return name_;
  }

  private boolean hasTimestamp() {
    return (bitField0_ & 0x00000002) == 0x00000002;
  }

  @Override
  public final void a(com.appbrain.e.g output)
      throws IOException {
    if ((bitField0_ & 0x00000001) == 0x00000001) {
      output.a(1, name_);
    }
    if ((bitField0_ & 0x00000002) == 0x00000002) {
      output.a(2, timestamp_);
    }
    // Each tag is written as its own field-3 entry in list order; an empty list writes nothing for
    // this field.
    for (int i = 0; i < tags_.size(); i++) {
      output.a(3, (String) tags_.get(i));
    }
    b_3.a(output);
  }

  @Override
  public final int d() {
    // As in the other records, a stored c_3 other than -1 is returned without recomputing.
    int size = c_3;
    if (size != -1) return size;

    size = 0;
    if ((bitField0_ & 0x00000001) == 0x00000001) {
      size += com.appbrain.e.g.b(1, name_);
    }
    if ((bitField0_ & 0x00000002) == 0x00000002) {
      size += com.appbrain.e.g.c(2, timestamp_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < tags_.size(); i++) {
        // g.b is called on each tag without a field number, so keys are counted separately below.
        dataSize += com.appbrain.e.g.b((String) tags_.get(i));
      }
      size += dataSize;
      // Key 26 is under 128, so it fits in one varint byte per element; for example, three tags
      // add 3 bytes of keys.
      size += 1 * tags_.size();
    }
    size += b_3.d();
    c_3 = size;
    return size;
  }

  public static final class TaggedRecordBuilder extends
        l.a implements
        t {
    public TaggedRecordBuilder() {
      // A new builder starts from the shared default instance.
      super(TaggedRecord.getDefaultInstanceForType());
    }

    public TaggedRecordBuilder(byte unused) {
      this();
    }
  }
}
