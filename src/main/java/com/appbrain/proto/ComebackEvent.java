/*
 * Defines ComebackEvent, a message with a type, two NumericValue fields, a scale, a label, a count
 * and one params branch. The branch holds either a UserComebackParams or an ActivityStartedParams,
 * and each of these three nested types is a small message of its own. Every message class routes
 * its lifecycle through one dispatch method a(l.i, ...), which creates instances and builders,
 * combines two instances field by field through a visitor, parses input tag by tag, and creates
 * one parser per class on first request. Writing and size computation walk the same presence
 * checks in the same field order, and the computed size is stored in c_3 and reused while it is
 * not -1. Builders change their a_3 message only through static setters declared on the message
 * classes.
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
 * Message with a type, two numeric values, a scale, a label, a count and a oneof whose active
 * branch is recorded in paramsCase_. Each optional field's presence is a bit in bitField0_: type 1,
 * valueOne 2, valueTwo 4, scale 8, label 16, count 128. Bits 32 and 64 are unused because the
 * oneof branches track presence through paramsCase_.
 */
public final class ComebackEvent extends l implements t {
    /**
     * Created on the first GET_PARSER request and then shared; volatile so the double-checked
     * creation in a() gives other threads a fully constructed parser.
     */
    public static volatile v PARSER;
    /**
     * Built with constructor defaults: type 1, empty label, no params. Getters return the nested
     * default instances when a sub-message is absent, and newBuilder starts from this one.
     */
    public static final ComebackEvent DEFAULT_INSTANCE = new ComebackEvent();
    public int bitField0_;
    /**
     * Holds a UserComebackParams when paramsCase_ is 2 and an ActivityStartedParams when it is 7;
     * getters and the write method cast it by that case, so the two fields must always change
     * together.
     */
    public Object params_;
    // 0 = no params, 2 = user comeback params, 7 = activity started params
    public int paramsCase_;
    /**
     * Stored as a raw number; getType turns any number other than 1 or 2 into USER_COMEBACK.
     */
    public int type_;
    /**
     * May be null; getValueOne substitutes NumericValue's default instance, so read it through the
     * getter.
     */
    public NumericValue valueOne_;
    public NumericValue valueTwo_;
    /**
     * Written under field 5 and read back from tag 41, which is field 5 with wire type 1.
     */
    public double scale_;
    public String label_;
    public int count_;

    /**
     * Maps event kinds to their stored numbers. forNumber is the only reverse lookup and returns
     * null for anything but 1 or 2; the parser uses that null to reject unknown values, and
     * getType uses it to fall back.
     */
    public enum ComebackType {
        USER_COMEBACK(1),
        ACTIVITY_STARTED(2);
        public static final n.b valueMap = new n.b() {};
        public final int number;

        ComebackType(int number) {
            this.number = number;
        }

        public final int getNumber() {
            return this.number;
        }

        public static ComebackType forNumber(int value) {
            switch (value) {
                case 1:
                    return USER_COMEBACK;
                case 2:
                    return ACTIVITY_STARTED;
                default:
                    return null;
            }
        }
    }

    /**
     * Numbers equal the field numbers of the two branches, 2 and 7, with 0 meaning none. No
     * reverse lookup exists, so VISIT maps paramsCase_ to these constants by hand.
     */
    public enum ParamsCase {
        USER_COMEBACK_PARAMS(2),
        ACTIVITY_STARTED_PARAMS(7),
        PARAMS_NOT_SET(0);
        
        public final int number;

        private ParamsCase(int value) {
            this.number = value;
        }
    }

    /**
     * Nested message with a string name (field 1, bit 1) and a boolean flag (field 2, bit 2); it
     * is the active params branch when paramsCase_ is 7.
     */
    public static final class ActivityStartedParams extends l implements t {
        public static volatile v PARSER;
        public static final ActivityStartedParams DEFAULT_INSTANCE = new ActivityStartedParams();
        public int bitField0_;
        public boolean flag_;
        public String name_;

        public static final class ActivityStartedParamsBuilder extends l.a implements t {
            public ActivityStartedParamsBuilder(byte unused) {
                this();
            }

            public ActivityStartedParamsBuilder() {
                super(ActivityStartedParams.getDefault());
            }
        }

        static {
            DEFAULT_INSTANCE.n();
        }

        public static ActivityStartedParams getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static ActivityStartedParams getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static v getParser() {
            return DEFAULT_INSTANCE.l();
        }

        private boolean hasName() {
            return (this.bitField0_ & 1) == 1;
        }

        public final String getName() {
            return this.name_;
        }

        private boolean hasFlag() {
            return (this.bitField0_ & 2) == 2;
        }

        public final boolean getFlag() {
            return this.flag_;
        }

        /**
         * Starts name_ as an empty string so getName does not return null on a fresh instance;
         * flag_ keeps Java's default of false.
         */
        public ActivityStartedParams() {
            this.name_ = "";
        }

        @Override
        public final void a(com.appbrain.e.g output) throws IOException {
            // Only fields whose presence bit is set are written, so a name parsed as an empty
            // string is written back while an untouched empty name is not.
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.name_);
            }
            if ((this.bitField0_ & 2) == 2) {
                // An explicit false that was parsed from input has bit 2 set and is written again;
                // a flag never set is omitted.
                output.a(2, this.flag_);
            }
            this.b_3.a(output);
        }

        @Override
        public final int d() {
            // Any value other than -1 in c_3 is returned without recomputing, so a field change
            // made after the first call is not reflected here unless c_3 is back at -1.
            int size = this.c_3;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + com.appbrain.e.g.b(1, this.name_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += com.appbrain.e.g.g(2);
            }
            size += this.b_3.d();
            this.c_3 = size;
            return size;
        }

        @Override
        public final Object a(l.i method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new ActivityStartedParams();
                case NEW_BUILDER:
                    return new ActivityStartedParamsBuilder((byte) 0);
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case VISIT:
                    l.j visitor = (l.j) arg0;
                    ActivityStartedParams other = (ActivityStartedParams) arg1;
                    // Each field is passed with both sides' presence bits, and the visitor's
                    // return value replaces this side's field.
                    this.name_ = visitor.a(hasName(), this.name_, other.hasName(), other.name_);
                    this.flag_ = visitor.a(hasFlag(), this.flag_, other.hasFlag(), other.flag_);
                    // Presence bits from other are ORed in only when the visitor is l.h.a; with
                    // any other visitor bitField0_ stays as it was.
                    if (visitor == l.h.a) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    f input = (f) arg0;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Each tag is field number times 8 plus wire type: 10 is field 1 with
                            // type 2 (name), 16 is field 2 with type 0 (flag), and 0 marks the end
                            // of input.
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    String value = input.i();
                                    this.bitField0_ |= 1;
                                    this.name_ = value;
                                    break;
                                case 16:
                                    this.bitField0_ |= 2;
                                    this.flag_ = input.h();
                                    break;
                                default:
                                    // Unrecognized tags go to a(tag, input); a false return ends
                                    // the loop the same way tag 0 does.
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (o e) {
                            // Both failure kinds are rethrown unchecked, with this partly filled
                            // message attached through a(this); fields read before the failure
                            // stay set on this instance.
                            throw new RuntimeException(e.a(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new o(e.getMessage()).a(this));
                        }
                    }
                    // Falls through to the final return, so a completed parse returns
                    // DEFAULT_INSTANCE rather than this; the parsed data lives in this instance
                    // itself.
                    break;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // The unsynchronized check avoids locking after the first call. The second
                    // check, inside the class lock, stops two threads that both saw null from each
                    // building a parser.
                    if (PARSER == null) {
                        synchronized (ActivityStartedParams.class) {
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
    }

    /**
     * Each setter calls e() first, then applies one of ComebackEvent's static setters to a_3, and
     * returns this for chaining.
     */
    public static final class ComebackEventBuilder extends l.a implements t {
        public ComebackEventBuilder(byte unused) {
            this();
        }

        public ComebackEventBuilder() {
            super(ComebackEvent.getDefaultInstance());
        }

        public final ComebackEventBuilder setType(ComebackType type) {
            e();
            ComebackEvent.setType((ComebackEvent) this.a_3, type);
            return this;
        }

        /**
         * Takes a builder rather than a message; ComebackEvent.setUserComebackParams stores
         * builder.g() as the new branch.
         */
        public final ComebackEventBuilder setUserComebackParams(UserComebackParams.UserComebackParamsBuilder builder) {
            e();
            ComebackEvent.setUserComebackParams((ComebackEvent) this.a_3, builder);
            return this;
        }

        public final ComebackEventBuilder setLabel(String value) {
            e();
            ComebackEvent.setLabel((ComebackEvent) this.a_3, value);
            return this;
        }

        public final ComebackEventBuilder clearScale() {
            e();
            ComebackEvent.setScaleToDefault((ComebackEvent) this.a_3);
            return this;
        }
    }

    /**
     * Nested message holding a long (field 1, bit 1) and a double (field 2, bit 2); both may be
     * present at once, since neither setter clears the other.
     */
    public static final class NumericValue extends l implements t {
        public static volatile v PARSER;
        public static final NumericValue DEFAULT_INSTANCE = new NumericValue();
        public int bitField0_;
        public double doubleValue_;
        public long longValue_;

        public static final class NumericValueBuilder extends l.a implements t {
            public NumericValueBuilder(byte unused) {
                this();
            }

            public NumericValueBuilder() {
                super(NumericValue.getDefault());
            }

            public final NumericValueBuilder setDoubleValue(double value) {
                e();
                NumericValue.setDoubleValue((NumericValue) this.a_3, value);
                return this;
            }

            public final NumericValueBuilder setLongValue(long value) {
                e();
                NumericValue.setLongValue((NumericValue) this.a_3, value);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.n();
        }

        /**
         * Bit 2 goes with the double and bit 1 with the long. This is the reverse of their
         * declaration order, but it matches field numbers 2 and 1.
         */
        public static void setDoubleValue(NumericValue msg, double value) {
            msg.bitField0_ |= 2;
            msg.doubleValue_ = value;
        }

        public static void setLongValue(NumericValue msg, long value) {
            msg.bitField0_ |= 1;
            msg.longValue_ = value;
        }

        public static NumericValueBuilder newBuilder() {
            return (NumericValueBuilder) DEFAULT_INSTANCE.p();
        }

        public static NumericValue getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static NumericValue getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static v getParser() {
            return DEFAULT_INSTANCE.l();
        }

        private boolean hasLongValue() {
            return (this.bitField0_ & 1) == 1;
        }

        public final long getLongValue() {
            return this.longValue_;
        }

        private boolean hasDoubleValue() {
            return (this.bitField0_ & 2) == 2;
        }

        public final double getDoubleValue() {
            return this.doubleValue_;
        }

        /**
         * doubleValue_ starts at 1.0, not 0, so getDoubleValue returns 1.0 when the field is
         * absent; it is still not written unless bit 2 is set.
         */
        public NumericValue() {
            this.doubleValue_ = 1.0d;
        }

        @Override
        public final void a(com.appbrain.e.g output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.longValue_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.a(2, this.doubleValue_);
            }
            this.b_3.a(output);
        }

        @Override
        public final int d() {
            int size = this.c_3;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + com.appbrain.e.g.c(1, this.longValue_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += com.appbrain.e.g.f(2);
            }
            size += this.b_3.d();
            this.c_3 = size;
            return size;
        }

        @Override
        public final Object a(l.i method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new NumericValue();
                case NEW_BUILDER:
                    return new NumericValueBuilder((byte) 0);
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case VISIT:
                    l.j visitor = (l.j) arg0;
                    NumericValue other = (NumericValue) arg1;
                    this.longValue_ = visitor.a(hasLongValue(), this.longValue_, other.hasLongValue(), other.longValue_);
                    this.doubleValue_ = visitor.a(hasDoubleValue(), this.doubleValue_, other.hasDoubleValue(), other.doubleValue_);
                    if (visitor == l.h.a) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    f input = (f) arg0;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Tag 8 is field 1 with wire type 0 (the long), and tag 17 is
                                // field 2 with wire type 1 (the double), matching the write order
                                // above.
                                case 8:
                                    this.bitField0_ |= 1;
                                    this.longValue_ = input.d();
                                    break;
                                case 17:
                                    this.bitField0_ |= 2;
                                    this.doubleValue_ = input.b();
                                    break;
                                default:
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (o e) {
                            throw new RuntimeException(e.a(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new o(e.getMessage()).a(this));
                        }
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (NumericValue.class) {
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
    }

    /**
     * Nested message with one long timeout in milliseconds (field 1, bit 1); it is the active
     * params branch when paramsCase_ is 2.
     */
    public static final class UserComebackParams extends l implements t {
        public static volatile v PARSER;
        public static final UserComebackParams DEFAULT_INSTANCE = new UserComebackParams();
        public int bitField0_;
        public long timeoutMillis_;

        public static final class UserComebackParamsBuilder extends l.a implements t {
            public UserComebackParamsBuilder(byte unused) {
                this();
            }

            public UserComebackParamsBuilder() {
                super(UserComebackParams.getDefault());
            }

            /**
             * Goes through setTimeoutToDefault, which marks the timeout present, so the message
             * afterwards carries field 1 instead of omitting it.
             */
            public final UserComebackParamsBuilder clearTimeout() {
                e();
                UserComebackParams.setTimeoutToDefault((UserComebackParams) this.a_3);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.n();
        }

        /**
         * Stores 300000 ms, which is five minutes, and sets bit 1. Until this or parsing runs,
         * timeoutMillis_ holds Java's default 0, which getTimeoutMillis then returns.
         */
        public static void setTimeoutToDefault(UserComebackParams msg) {
            msg.bitField0_ |= 1;
            msg.timeoutMillis_ = 300000L;
        }

        public static UserComebackParamsBuilder newBuilder() {
            return (UserComebackParamsBuilder) DEFAULT_INSTANCE.p();
        }

        public static UserComebackParams getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static UserComebackParams getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static v getParser() {
            return DEFAULT_INSTANCE.l();
        }

        private boolean hasTimeoutMillis() {
            return (this.bitField0_ & 1) == 1;
        }

        public final long getTimeoutMillis() {
            return this.timeoutMillis_;
        }

        @Override
        public final void a(com.appbrain.e.g output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.timeoutMillis_);
            }
            this.b_3.a(output);
        }

        @Override
        public final int d() {
            int size = this.c_3;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + com.appbrain.e.g.c(1, this.timeoutMillis_);
            }
            size += this.b_3.d();
            this.c_3 = size;
            return size;
        }

        @Override
        public final Object a(l.i method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new UserComebackParams();
                case NEW_BUILDER:
                    return new UserComebackParamsBuilder((byte) 0);
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case VISIT:
                    l.j visitor = (l.j) arg0;
                    UserComebackParams other = (UserComebackParams) arg1;
                    this.timeoutMillis_ = visitor.a(hasTimeoutMillis(), this.timeoutMillis_, other.hasTimeoutMillis(), other.timeoutMillis_);
                    if (visitor == l.h.a) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    f input = (f) arg0;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    this.bitField0_ |= 1;
                                    // A parsed timeout replaces whatever value was there and marks
                                    // it present, even if the parsed value is 0.
                                    this.timeoutMillis_ = input.d();
                                    break;
                                default:
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (o e) {
                            throw new RuntimeException(e.a(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new o(e.getMessage()).a(this));
                        }
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    if (PARSER == null) {
                        synchronized (UserComebackParams.class) {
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
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already constructed
        // when n() is called on it here.
        DEFAULT_INSTANCE.n();
    }

    public static ComebackEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static v getParser() {
        return DEFAULT_INSTANCE.l();
    }

    private boolean hasType() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Reads through forNumber and substitutes USER_COMEBACK for null. A raw type_ of 5 therefore
     * reads as USER_COMEBACK, and so does a fresh instance, since the constructor stores 1.
     */
    public final ComebackType getType() {
        ComebackType result = ComebackType.forNumber(this.type_);
        if (result == null) {
            result = ComebackType.USER_COMEBACK;
        }
        return result;
    }

    public final boolean hasValueOne() {
        return (this.bitField0_ & 2) == 2;
    }

    /**
     * Never returns null, but a caller must use hasValueOne to tell absence from a default value;
     * when absent, getDoubleValue on the result gives 1.0.
     */
    public final NumericValue getValueOne() {
        return this.valueOne_ == null ? NumericValue.getDefaultInstance() : this.valueOne_;
    }

    public final boolean hasValueTwo() {
        return (this.bitField0_ & 4) == 4;
    }

    public final NumericValue getValueTwo() {
        return this.valueTwo_ == null ? NumericValue.getDefaultInstance() : this.valueTwo_;
    }

    public final boolean hasScale() {
        return (this.bitField0_ & 8) == 8;
    }

    public final double getScale() {
        return this.scale_;
    }

    private boolean hasLabel() {
        return (this.bitField0_ & 16) == 16;
    }

    /**
     * A fresh instance returns an empty string here, and setLabel rejects null, so the setters
     * shown never leave label_ null.
     */
    public final String getLabel() {
        return this.label_;
    }

    /**
     * Returns the shared default instance unless paramsCase_ is 2. A caller cannot tell "unset"
     * from "set to defaults" without checking paramsCase_.
     */
    public final UserComebackParams getUserComebackParams() {
        if (this.paramsCase_ == 2) {
            return (UserComebackParams) this.params_;
        }
        return UserComebackParams.getDefaultInstance();
    }

    /**
     * Same rule as getUserComebackParams, keyed on case 7: any other case yields the shared
     * ActivityStartedParams default.
     */
    public final ActivityStartedParams getActivityStartedParams() {
        if (this.paramsCase_ == 7) {
            return (ActivityStartedParams) this.params_;
        }
        return ActivityStartedParams.getDefaultInstance();
    }

    public final boolean hasCount() {
        return (this.bitField0_ & 128) == 128;
    }

    public final int getCount() {
        return this.count_;
    }

    /**
     * type_ and label_ get their defaults without presence bits, so these defaults are not
     * written. paramsCase_ 0 means neither branch is active.
     */
    public ComebackEvent() {
        this.paramsCase_ = 0;
        this.type_ = 1;
        this.label_ = "";
    }

    /**
     * Fields are written in field-number order. The two oneof branches are interleaved at
     * positions 2 and 7 and are gated by paramsCase_, not by bitField0_.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.b(1, this.type_);
        }
        if (this.paramsCase_ == 2) {
            output.a(2, (UserComebackParams) this.params_);
        }
        if ((this.bitField0_ & 2) == 2) {
            // getValueOne is used rather than valueOne_, so a set bit with a null field writes the
            // default NumericValue instead of passing null.
            output.a(3, getValueOne());
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(4, getValueTwo());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.a(5, this.scale_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.a(6, this.label_);
        }
        if (this.paramsCase_ == 7) {
            output.a(7, (ActivityStartedParams) this.params_);
        }
        if ((this.bitField0_ & 128) == 128) {
            output.b(8, this.count_);
        }
        this.b_3.a(output);
    }

    @Override
    public final int d() {
        int size = this.c_3;
        if (size != -1) {
            return size;
        }
        // Adds one term per present field, in the same order and under the same conditions as the
        // write method above; changing one without the other breaks the size.
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size = 0 + com.appbrain.e.g.e(1, this.type_);
        }
        if (this.paramsCase_ == 2) {
            size += com.appbrain.e.g.b(2, (UserComebackParams) this.params_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += com.appbrain.e.g.b(3, getValueOne());
        }
        if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.b(4, getValueTwo());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += com.appbrain.e.g.f(5);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += com.appbrain.e.g.b(6, this.label_);
        }
        if (this.paramsCase_ == 7) {
            size += com.appbrain.e.g.b(7, (ActivityStartedParams) this.params_);
        }
        if ((this.bitField0_ & 128) == 128) {
            size += com.appbrain.e.g.d(8, this.count_);
        }
        size += this.b_3.d();
        this.c_3 = size;
        return size;
    }

    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ComebackEvent();
            case NEW_BUILDER:
                return new ComebackEventBuilder((byte) 0);
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case VISIT:
                // Combines other into this field by field. The params branch is handled after the
                // plain fields, because the visitor must learn which branch each side holds.
                l.j visitor = (l.j) arg0;
                ComebackEvent other = (ComebackEvent) arg1;
                this.type_ = visitor.a(hasType(), this.type_, other.hasType(), other.type_);
                // Message fields reach the visitor without presence flags, unlike the scalars
                // around them; it receives the two references, either of which may be null.
                this.valueOne_ = (NumericValue) visitor.a(this.valueOne_, other.valueOne_);
                this.valueTwo_ = (NumericValue) visitor.a(this.valueTwo_, other.valueTwo_);
                this.scale_ = visitor.a(hasScale(), this.scale_, other.hasScale(), other.scale_);
                this.label_ = visitor.a(hasLabel(), this.label_, other.hasLabel(), other.label_);
                this.count_ = visitor.a(hasCount(), this.count_, other.hasCount(), other.count_);
                // This maps the other message's raw paramsCase_ to the enum. A value other than 0,
                // 2 or 7 gives null, and the switch below would then throw NullPointerException.
                ParamsCase otherParamsCase;
                switch (other.paramsCase_) {
                    case 2:
                        otherParamsCase = ParamsCase.USER_COMEBACK_PARAMS;
                        break;
                    case 7:
                        otherParamsCase = ParamsCase.ACTIVITY_STARTED_PARAMS;
                        break;
                    case 0:
                        otherParamsCase = ParamsCase.PARAMS_NOT_SET;
                        break;
                    default:
                        otherParamsCase = null;
                        break;
                }
                switch (otherParamsCase) {
                    case USER_COMEBACK_PARAMS:
                        // The visitor is told whether this side already holds branch 2. params_ is
                        // replaced by the visitor's result even when this side held branch 7.
                        this.params_ = visitor.a(this.paramsCase_ == 2, this.params_, other.params_);
                        break;
                    case ACTIVITY_STARTED_PARAMS:
                        this.params_ = visitor.a(this.paramsCase_ == 7, this.params_, other.params_);
                        break;
                    // When the other message has no params, the visitor is told only whether this
                    // one has them. this.params_ is left untouched.
                    case PARAMS_NOT_SET:
                        visitor.a(this.paramsCase_ != 0);
                        break;
                }
                // Only the merge visitor adopts the other side's case and presence bits. A
                // paramsCase_ of 0 never clears a branch already set here.
                if (visitor == l.h.a) {
                    int otherParamsCaseNumber = other.paramsCase_;
                    if (otherParamsCaseNumber != 0) {
                        this.paramsCase_ = otherParamsCaseNumber;
                    }
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                f input = (f) arg0;
                // The same value is passed into every nested parse, so the sub-messages are read
                // with the registry this call received.
                com.appbrain.e.i extensionRegistry = (com.appbrain.e.i) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        l.a builder;
                        int type;
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                // An enum number outside 1 and 2 goes to super.a with field number
                                // 1 and is not stored, so type_ and bit 1 keep their earlier
                                // values.
                                type = input.k();
                                if (ComebackType.forNumber(type) == null) {
                                    super.a(1, type);
                                    break;
                                }
                                this.bitField0_ |= 1;
                                this.type_ = type;
                                break;
                            case 18:
                                // If UserComebackParams is already the active branch, a builder is
                                // taken from it with p() before parsing. The parsed value is then
                                // given to that builder, and its f() result becomes params_. If
                                // branch 7 was active, the new value simply replaces it.
                                builder = this.paramsCase_ == 2 ? (UserComebackParams.UserComebackParamsBuilder) ((UserComebackParams) this.params_).p() : null;
                                this.params_ = input.a(UserComebackParams.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a((UserComebackParams) this.params_);
                                    this.params_ = builder.f();
                                }
                                // Set after parsing, so a tag 18 that follows a tag 58 switches
                                // the branch to 2; the last branch seen in the input wins.
                                this.paramsCase_ = 2;
                                break;
                            case 26:
                                // Same pattern as tag 18 but keyed on presence bit 2 instead of
                                // paramsCase_; this requires valueOne_ to be non-null whenever bit
                                // 2 is set.
                                builder = (this.bitField0_ & 2) == 2 ? (NumericValue.NumericValueBuilder) this.valueOne_.p() : null;
                                this.valueOne_ = (NumericValue) input.a(NumericValue.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.valueOne_);
                                    this.valueOne_ = (NumericValue) builder.f();
                                }
                                this.bitField0_ |= 2;
                                break;
                            case 34:
                                builder = (this.bitField0_ & 4) == 4 ? (NumericValue.NumericValueBuilder) this.valueTwo_.p() : null;
                                this.valueTwo_ = (NumericValue) input.a(NumericValue.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.valueTwo_);
                                    this.valueTwo_ = (NumericValue) builder.f();
                                }
                                this.bitField0_ |= 4;
                                break;
                            // Tag 41 is field 5 with wire type 1, read as a double and marked with
                            // bit 8.
                            case 41:
                                this.bitField0_ |= 8;
                                this.scale_ = input.b();
                                break;
                            case 50:
                                String value = input.i();
                                this.bitField0_ |= 16;
                                this.label_ = value;
                                break;
                            case 58:
                                // Mirror of tag 18 for field 7: an existing ActivityStartedParams
                                // goes through its builder together with the new one, while a
                                // UserComebackParams in params_ is dropped.
                                builder = this.paramsCase_ == 7 ? (ActivityStartedParams.ActivityStartedParamsBuilder) ((ActivityStartedParams) this.params_).p() : null;
                                this.params_ = input.a(ActivityStartedParams.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a((ActivityStartedParams) this.params_);
                                    this.params_ = builder.f();
                                }
                                this.paramsCase_ = 7;
                                break;
                            // Tag 64 is field 8 with wire type 0; bit 128 records it.
                            case 64:
                                this.bitField0_ |= 128;
                                this.count_ = input.e();
                                break;
                            default:
                                if (a(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (o e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new o(e.getMessage()).a(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ComebackEvent.class) {
                        if (PARSER == null) {
                            PARSER = new l.b(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached only after MERGE_FROM_STREAM; every other case returns or throws inside the
        // switch.
        return DEFAULT_INSTANCE;
    }

    /**
     * Stores the enum's number and bit 1; a null type throws NullPointerException before msg
     * changes.
     */
    public static void setType(ComebackEvent msg, ComebackType type) {
        if (type == null) {
            throw new NullPointerException();
        }
        msg.bitField0_ |= 1;
        msg.type_ = type.getNumber();
    }

    /**
     * Selects the branch through paramsCase_ alone, leaving bitField0_ unchanged, and replaces any
     * ActivityStartedParams held in params_.
     */
    public static void setUserComebackParams(ComebackEvent msg, UserComebackParams.UserComebackParamsBuilder builder) {
        msg.params_ = builder.g();
        msg.paramsCase_ = 2;
    }

    /**
     * Null is rejected before any state changes. An empty string is accepted and sets bit 16, so
     * it is written as field 6.
     */
    public static void setLabel(ComebackEvent msg, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        msg.bitField0_ |= 16;
        msg.label_ = value;
    }

    /**
     * Called by ComebackEventBuilder.clearScale. Afterwards hasScale is true, and the write method
     * emits 1.0 as field 5.
     */
    public static void setScaleToDefault(ComebackEvent msg) {
        msg.bitField0_ |= 8;
        msg.scale_ = 1.0d;
    }

    /**
     * Returns DEFAULT_INSTANCE.p() cast to ComebackEventBuilder; each call starts from the shared
     * default message.
     */
    public static ComebackEventBuilder newBuilder() {
        return (ComebackEventBuilder) DEFAULT_INSTANCE.p();
    }
}
