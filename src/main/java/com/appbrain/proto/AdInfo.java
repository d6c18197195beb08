/*
 * Holds one ad record and converts it to and from a tagged byte stream. The record has seven
 * optional scalar fields and a list of int tags. Each static setter stores a value and raises that
 * field's presence bit in bitField0_. The Builder calls e() and then the same setter on a_3. In
 * the a(l.i, ...) dispatcher, MERGE_FROM_STREAM reads the stream and VISIT combines two messages.
 * a(output) writes only fields whose bit is set, and d() computes the encoded size and caches it
 * in c_3. Presence bits, not values, decide what is written, so a type_ of 0 with bit 2 set is
 * still emitted.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;

/**
 * Message with scalar fields 1 to 7 tracked in bitField0_ bits 1 to 64 and a repeated int field 8
 * (tags) that has no presence bit.
 */
public final class AdInfo extends l implements t {
    /**
     * Created lazily under the class lock in the GET_PARSER case. Because the field is volatile, a
     * thread that reads it as non-null also sees the fully built object.
     */
    public static volatile v PARSER;
    /**
     * Shared instance used by newBuilder, parser and getDefaultInstanceForType. It is also the
     * return value of several dispatcher cases.
     */
    public static final AdInfo DEFAULT_INSTANCE = new AdInfo();
    // Bit mask of the optional fields that are set.
    public int bitField0_;
    public String name_ = "";
    public int type_;
    public long timestamp_;
    public int priority_;
    public String url_ = "";
    public long size_;
    public int flags_;
    /**
     * Has no presence bit, so an empty list means no tags. a(output) writes each element as its
     * own field 8 entry.
     */
    public n.d tags_ = l.q();

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE already exists when n() is
        // called here. Moving this block above the DEFAULT_INSTANCE field would call n() on null
        // and fail class initialization.
        DEFAULT_INSTANCE.n();
    }

    /**
     * Raises bit 2 so type_ is written by a(output) and counted by d(), even when the value is 0.
     */
    public static void setType(AdInfo adInfo, int value) {
        adInfo.bitField0_ |= 2;
        adInfo.type_ = value;
    }

    public static void setTimestamp(AdInfo adInfo, long value) {
        adInfo.bitField0_ |= 4;
        adInfo.timestamp_ = value;
    }

    /**
     * value.getClass() throws NullPointerException for a null name before bit 1 is raised, so a
     * rejected call leaves the message unchanged.
     */
    public static void setName(AdInfo adInfo, String value) {
        value.getClass();
        adInfo.bitField0_ |= 1;
        adInfo.name_ = value;
    }

    /**
     * Bit 8 marks priority, which a(output) writes as field 4 and hasPriority reports.
     */
    public static void setPriority(AdInfo adInfo, int value) {
        adInfo.bitField0_ |= 8;
        adInfo.priority_ = value;
    }

    /**
     * Uses the same null check as setName. Bit 16 marks url_, which is written as field 5.
     */
    public static void setUrl(AdInfo adInfo, String value) {
        value.getClass();
        adInfo.bitField0_ |= 16;
        adInfo.url_ = value;
    }

    /**
     * Casts the result of p() on the shared default instance to this class's Builder.
     */
    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.p();
    }

    public static v parser() {
        return DEFAULT_INSTANCE.l();
    }

    public static AdInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each presence check masks one bit. For bitField0_ = 5 (1 | 4), hasName and hasTimestamp are
     * true, and hasType is false because 5 & 2 is 0.
     */
    private boolean hasName() {
        return (this.bitField0_ & 1) == 1;
    }

    private boolean hasType() {
        return (this.bitField0_ & 2) == 2;
    }

    private boolean hasTimestamp() {
        return (this.bitField0_ & 4) == 4;
    }

    private boolean hasUrl() {
        return (this.bitField0_ & 16) == 16;
    }

    private boolean hasSize() {
        return (this.bitField0_ & 32) == 32;
    }

    private boolean hasFlags() {
        return (this.bitField0_ & 64) == 64;
    }

    /**
     * The switch on method picks the operation. MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE break
     * out and fall through to the final return of DEFAULT_INSTANCE. Any enum value without a case
     * throws UnsupportedOperationException.
     */
    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AdInfo();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // tags_ is the only list in this message, so it is the only field handled here.
                this.tags_.b();
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT: {
                l.j visitor = (l.j) arg0;
                AdInfo adInfo = (AdInfo) arg1;
                // Each scalar goes through visitor.a with both messages' presence flags and
                // values, and the result replaces this message's field. The list uses the
                // two-argument form with no flags.
                this.name_ = visitor.a(hasName(), this.name_, adInfo.hasName(), adInfo.name_);
                this.type_ = visitor.a(hasType(), this.type_, adInfo.hasType(), adInfo.type_);
                this.timestamp_ = visitor.a(hasTimestamp(), this.timestamp_, adInfo.hasTimestamp(), adInfo.timestamp_);
                this.priority_ = visitor.a(hasPriority(), this.priority_, adInfo.hasPriority(), adInfo.priority_);
                this.url_ = visitor.a(hasUrl(), this.url_, adInfo.hasUrl(), adInfo.url_);
                this.size_ = visitor.a(hasSize(), this.size_, adInfo.hasSize(), adInfo.size_);
                this.flags_ = visitor.a(hasFlags(), this.flags_, adInfo.hasFlags(), adInfo.flags_);
                this.tags_ = visitor.a(this.tags_, adInfo.tags_);
                // Only for the visitor l.h.a are arg1's presence bits OR'd in, so a field set in
                // either message counts as set afterwards. For example, 1 | 8 gives 9, which marks
                // name and priority.
                if (visitor == l.h.a) {
                    this.bitField0_ |= adInfo.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                f input = (f) arg0;
                // Reads one tag per pass. The loop ends when input.a() returns 0 or when a(tag,
                // input) rejects an unlisted tag. A tag is the field number times 8 plus the wire
                // type, so 10 is field 1 with wire type 2 and 16 is field 2 with wire type 0.
                while (!done) {
                    try {
                        int tag = input.a();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String value = input.i();
                            this.bitField0_ |= 1;
                            this.name_ = value;
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.type_ = input.e();
                        } else if (tag == 24) {
                            this.bitField0_ |= 4;
                            this.timestamp_ = input.d();
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            this.priority_ = input.e();
                        } else if (tag == 42) {
                            String value = input.i();
                            this.bitField0_ |= 16;
                            this.url_ = value;
                        } else if (tag == 48) {
                            this.bitField0_ |= 32;
                            this.size_ = input.d();
                        } else if (tag == 56) {
                            this.bitField0_ |= 64;
                            this.flags_ = input.e();
                        } else if (tag == 64) {
                            // tags_ is replaced with l.a(tags_) only when tags_.a() is false, and
                            // this happens before the element is added.
                            if (!this.tags_.a()) {
                                this.tags_ = l.a(this.tags_);
                            }
                            this.tags_.d(input.e());
                        } else if (tag == 66) {
                            // Packed encoding of the repeated int field.
                            int limit = input.b(input.l());
                            // The extra input.m() > 0 test means an empty packed run leaves tags_
                            // as it was.
                            if (!this.tags_.a() && input.m() > 0) {
                                this.tags_ = l.a(this.tags_);
                            }
                            while (input.m() > 0) {
                                this.tags_.d(input.e());
                            }
                            input.c(limit);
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
                // Double-checked locking. The unlocked test skips the lock once PARSER exists, and
                // the second test inside the lock stops two threads from both creating one.
                if (PARSER == null) {
                    synchronized (AdInfo.class) {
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
     * Writes fields 1 to 7 in number order, each only if its bit is set. It then makes one call
     * with field number 8 for each element of tags_ in list order, and finally passes the same
     * output to b_3.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.a(1, this.name_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.b(2, this.type_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(3, this.timestamp_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.b(4, this.priority_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.a(5, this.url_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.a(6, this.size_);
        }
        if ((this.bitField0_ & 64) == 64) {
            output.b(7, this.flags_);
        }
        for (int i = 0; i < this.tags_.size(); i++) {
            output.b(8, this.tags_.b(i));
        }
        this.b_3.a(output);
    }

    /**
     * Public, unlike the other presence checks here. The VISIT case also uses it.
     */
    public final boolean hasPriority() {
        return (this.bitField0_ & 8) == 8;
    }

    public final int getPriority() {
        return this.priority_;
    }

    /**
     * Returns c_3 when it is not -1. Otherwise it sums the per-field sizes using the same bit
     * tests as a(output), stores the total in c_3 and returns it.
     */
    @Override
    public final int d() {
        int tagsDataSize = 0;
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        // Worked example: with only priority and two tags present, total is g.d(4, priority_) and
        // tagsDataSize is the two per-value sizes. The result adds 2 tag bytes and b_3.d().
        int total = (this.bitField0_ & 1) == 1 ? com.appbrain.e.g.b(1, this.name_) : 0;
        if ((this.bitField0_ & 2) == 2) {
            total += com.appbrain.e.g.d(2, this.type_);
        }
        if ((this.bitField0_ & 4) == 4) {
            total += com.appbrain.e.g.c(3, this.timestamp_);
        }
        if ((this.bitField0_ & 8) == 8) {
            total += com.appbrain.e.g.d(4, this.priority_);
        }
        if ((this.bitField0_ & 16) == 16) {
            total += com.appbrain.e.g.b(5, this.url_);
        }
        if ((this.bitField0_ & 32) == 32) {
            total += com.appbrain.e.g.c(6, this.size_);
        }
        if ((this.bitField0_ & 64) == 64) {
            total += com.appbrain.e.g.d(7, this.flags_);
        }
        for (int index = 0; index < this.tags_.size(); index++) {
            // Only the value sizes are summed in this loop, and tag bytes are added once below.
            tagsDataSize += com.appbrain.e.g.i(this.tags_.b(index));
        }
        // The tags_.size() term adds one tag byte per element, because tag 64 fits in a single
        // byte. For example, three small tags cost 3 value bytes plus 3 tag bytes.
        int result = total + tagsDataSize + this.tags_.size() + this.b_3.d();
        this.c_3 = result;
        return result;
    }

    /**
     * Edits the AdInfo held in a_3, starting from the shared default instance. Each setter calls
     * e() before it touches a_3 and returns this, so calls can be chained.
     */
    public static final class Builder extends l.a implements t {
        public Builder() {
            super(AdInfo.getDefaultInstanceForType());
        }

        /**
         * The NEW_BUILDER case uses this constructor, and the byte argument is ignored.
         */
        public Builder(byte ignored) {
            this();
        }

        /**
         * Forwards to the static setter of the same name, so presence bits are raised exactly as
         * on a message.
         */
        public final Builder setType(int value) {
            e();
            AdInfo.setType((AdInfo) this.a_3, value);
            return this;
        }

        public final Builder setTimestamp(long value) {
            e();
            AdInfo.setTimestamp((AdInfo) this.a_3, value);
            return this;
        }

        public final Builder setName(String value) {
            e();
            AdInfo.setName((AdInfo) this.a_3, value);
            return this;
        }

        public final Builder setPriority(int value) {
            e();
            AdInfo.setPriority((AdInfo) this.a_3, value);
            return this;
        }

        public final Builder setUrl(String value) {
            e();
            AdInfo.setUrl((AdInfo) this.a_3, value);
            return this;
        }
    }
}
