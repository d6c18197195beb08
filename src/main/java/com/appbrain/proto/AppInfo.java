/*
 * Holds three optional values, level, count and label, and converts them to and from a tagged
 * stream. Presence bits do not match field numbers: bit 1 is field 2, bit 2 is field 3, and bit 4
 * is field 4. The Builder calls e() and then the static setters on a_3. a(output) and d() test the
 * same bits, so a field counts toward the size exactly when it is written.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

/**
 * Message with three optional fields: level as field 2, count as field 3 and label as field 4,
 * each tracked by one bit of bitField0_.
 */
public final class AppInfo extends l implements t {
    /**
     * Created at most once in the GET_PARSER case, using double-checked locking on the class.
     */
    public static volatile v PARSER;
    public static final AppInfo DEFAULT_INSTANCE = new AppInfo();
    // Bit mask of the optional fields that are set.
    public int bitField0_;
    public int level_;
    public int count_;
    public String label_ = "";

    static {
        // DEFAULT_INSTANCE is initialized earlier in textual order, so it is non-null when n()
        // runs here.
        DEFAULT_INSTANCE.n();
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.p();
    }

    /**
     * Raises bit 2, which a(output) maps to field 3. The value is written even when it is 0.
     */
    public static void setCount(AppInfo appInfo, int value) {
        appInfo.bitField0_ |= 2;
        appInfo.count_ = value;
    }

    /**
     * getClass() throws NullPointerException for a null label before bit 4 is raised, so the
     * message is not changed.
     */
    public static void setLabel(AppInfo appInfo, String value) {
        value.getClass();
        appInfo.bitField0_ |= 4;
        appInfo.label_ = value;
    }

    public static v parser() {
        return DEFAULT_INSTANCE.l();
    }

    public static AppInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Tests bit 1 even though level is written as field 2.
     */
    private boolean hasLevel() {
        return (this.bitField0_ & 1) == 1;
    }

    private boolean hasCount() {
        return (this.bitField0_ & 2) == 2;
    }

    private boolean hasLabel() {
        return (this.bitField0_ & 4) == 4;
    }

    /**
     * This message has no list fields, so MAKE_IMMUTABLE has nothing to release and returns null.
     * MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE end with the final return of DEFAULT_INSTANCE.
     */
    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AppInfo();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT: {
                l.j visitor = (l.j) arg0;
                AppInfo other = (AppInfo) arg1;
                // Each value goes through visitor.a with both messages' presence flags and values,
                // and the result replaces this message's field.
                this.level_ = visitor.a(hasLevel(), this.level_, other.hasLevel(), other.level_);
                this.count_ = visitor.a(hasCount(), this.count_, other.hasCount(), other.count_);
                this.label_ = visitor.a(hasLabel(), this.label_, other.hasLabel(), other.label_);
                // Only for the visitor l.h.a are the other message's bits OR'd in. For example, 1
                // | 6 gives 7, which marks all three fields present.
                if (visitor == l.h.a) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                f input = (f) arg0;
                while (!done) {
                    try {
                        // Tag 16 is field 2 with wire type 0, 24 is field 3 with wire type 0, and
                        // 34 is field 4 with wire type 2. A repeated tag overwrites the earlier
                        // value.
                        int tag = input.a();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 16) {
                            this.bitField0_ |= 1;
                            this.level_ = input.e();
                        } else if (tag == 24) {
                            this.bitField0_ |= 2;
                            this.count_ = input.e();
                        } else if (tag == 34) {
                            String value = input.i();
                            this.bitField0_ |= 4;
                            this.label_ = value;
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
                // The unlocked test avoids locking after the first call, and the second test stops
                // two threads from both creating PARSER.
                if (PARSER == null) {
                    synchronized (AppInfo.class) {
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

    /**
     * Worked example: bitField0_ = 6 writes count as field 3 and label as field 4 and skips level.
     * b_3 then receives the same output.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.b(2, this.level_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.b(3, this.count_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(4, this.label_);
        }
        this.b_3.a(output);
    }

    /**
     * Returns the cached c_3 when it is not -1. Otherwise it adds the sizes of the fields whose
     * bits are set, plus b_3.d(), and stores the total.
     */
    @Override
    public final int d() {
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        int size = (this.bitField0_ & 1) == 1 ? com.appbrain.e.g.d(2, this.level_) : 0;
        if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.d(3, this.count_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.b(4, this.label_);
        }
        size += this.b_3.d();
        this.c_3 = size;
        return size;
    }

    /**
     * The only setters are setCount and setLabel. Each calls e() before changing a_3 and returns
     * this for chaining.
     */
    public static final class Builder extends l.a implements t {
        public Builder() {
            super(AppInfo.getDefaultInstance());
        }

        /**
         * The NEW_BUILDER case uses this constructor, and the byte value is not used.
         */
        public Builder(byte ignored) {
            this();
        }

        public final Builder setCount(int value) {
            e();
            AppInfo.setCount((AppInfo) this.a_3, value);
            return this;
        }

        public final Builder setLabel(String value) {
            e();
            AppInfo.setLabel((AppInfo) this.a_3, value);
            return this;
        }
    }
}
