/*
 * Holds a config entry with a name, a label and an enabled flag, and converts it to and from a
 * tagged stream. The presence bits are 1, 2 and 4, and the field numbers are 1, 2 and 4, so this
 * class has no field 3. Parsing reads tags 10, 18 and 32. a(output) writes the set fields in
 * field-number order, and d() caches the encoded size in c_3. The Builder has no setters beyond
 * its constructors.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

public final class ConfigItem extends l implements t {
    /**
     * Created at most once by the GET_PARSER case, using double-checked locking on
     * ConfigItem.class.
     */
    public static volatile v PARSER;
    public static final ConfigItem DEFAULT_INSTANCE = new ConfigItem();
    // Bit mask of the optional fields that are set.
    public int bitField0_;
    /**
     * Declared first, but it uses bit 4 and is written as field 4.
     */
    public boolean enabled_;
    public String name_ = "";
    public String label_ = "";

    static {
        // Runs after the DEFAULT_INSTANCE field initializer because static initializers run in
        // textual order.
        DEFAULT_INSTANCE.n();
    }

    public static v parser() {
        return DEFAULT_INSTANCE.l();
    }

    public static ConfigItem getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * hasName tests bit 1 and hasLabel tests bit 2. For bitField0_ = 6, only label and enabled are
     * present.
     */
    private boolean hasName() {
        return (this.bitField0_ & 1) == 1;
    }

    private boolean hasLabel() {
        return (this.bitField0_ & 2) == 2;
    }

    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ConfigItem();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // This message has no list fields to handle, so the case returns null.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT: {
                l.j visitor = (l.j) arg0;
                ConfigItem configItem = (ConfigItem) arg1;
                // Each field goes through visitor.a with both presence flags and both values, and
                // the result is stored back here.
                this.name_ = visitor.a(hasName(), this.name_, configItem.hasName(), configItem.name_);
                this.label_ = visitor.a(hasLabel(), this.label_, configItem.hasLabel(), configItem.label_);
                this.enabled_ = visitor.a(hasEnabled(), this.enabled_, configItem.hasEnabled(), configItem.enabled_);
                // Only for l.h.a are the other message's bits OR'd in, so a flag set on either
                // side stays set.
                if (visitor == l.h.a) {
                    this.bitField0_ |= configItem.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                f input = (f) arg0;
                while (!done) {
                    try {
                        // Tag 10 is field 1 with wire type 2, 18 is field 2 with wire type 2, and
                        // 32 is field 4 with wire type 0. A field-3 tag such as 24 goes to a(tag,
                        // input).
                        int tag = input.a();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String value = input.i();
                            this.bitField0_ |= 1;
                            this.name_ = value;
                        } else if (tag == 18) {
                            String value = input.i();
                            this.bitField0_ |= 2;
                            this.label_ = value;
                        } else if (tag == 32) {
                            this.bitField0_ |= 4;
                            this.enabled_ = input.h();
                        } else if (!a(tag, input)) {
                            done = true;
                        }
                    } catch (o e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new o(e.getMessage()).a(this));
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ConfigItem.class) {
                        if (PARSER == null) {
                            PARSER = new l.b(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public final String getName() {
        return this.name_;
    }

    /**
     * Writes name as field 1, label as field 2 and enabled as field 4, each only when its bit is
     * set. b_3 then receives the output.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.a(1, this.name_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.a(2, this.label_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(4, this.enabled_);
        }
        this.b_3.a(output);
    }

    public final String getLabel() {
        return this.label_;
    }

    /**
     * Public, while hasName and hasLabel are private. All three are used by VISIT.
     */
    public final boolean hasEnabled() {
        return (this.bitField0_ & 4) == 4;
    }

    /**
     * Returns c_3 unless it is -1. Otherwise it computes and stores the sum of the set fields plus
     * b_3.d().
     */
    @Override
    public final int d() {
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        int size = (this.bitField0_ & 1) == 1 ? com.appbrain.e.g.b(1, this.name_) : 0;
        if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.b(2, this.label_);
        }
        if ((this.bitField0_ & 4) == 4) {
            // Only field number 4 is passed, not enabled_, so this size is the same for true and
            // false.
            size += com.appbrain.e.g.g(4);
        }
        int total = size + this.b_3.d();
        this.c_3 = total;
        return total;
    }

    public final boolean getEnabled() {
        return this.enabled_;
    }

    /**
     * Starts from the shared default instance, and the byte constructor is the one used by
     * NEW_BUILDER.
     */
    public static final class Builder extends l.a implements t {
        public Builder() {
            super(ConfigItem.getDefaultInstanceForType());
        }

        public Builder(byte ignored) {
            this();
        }
    }
}
