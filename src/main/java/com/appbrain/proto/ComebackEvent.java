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
 * branch is recorded in paramsCase. Each optional field's presence is a bit in bitField0_: type 1,
 * valueOne 2, valueTwo 4, scale 8, label 16, count 128. Bits 32 and 64 are unused because the
 * oneof branches track presence through paramsCase.
 */
public final class ComebackEvent extends l implements t {
    public static volatile v PARSER;
    public static final ComebackEvent DEFAULT_INSTANCE = new ComebackEvent();
    public int bitField0_;
    public Object params;
    // 0 = no params, 2 = user comeback params, 7 = activity started params
    public int paramsCase;
    public int type;
    public NumericValue valueOne;
    public NumericValue valueTwo;
    public double scale;
    public String label;
    public int count;

    public enum ComebackType {
        USER_COMEBACK(1),
        ACTIVITY_STARTED(2);
        public static final n.b valueMap = new n.b() {};
        public final int number;

        ComebackType(int i) {
            this.number = i;
        }

        public final int getNumber() {
            return this.number;
        }

        /**
         * Returns null for numbers with no constant. Callers treat null as an unknown value.
         */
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
     * Optional name (field 1, bit 1) and flag (field 2, bit 2), one branch of the ComebackEvent
     * oneof.
     */
    public static final class ActivityStartedParams extends l implements t {
        public static volatile v PARSER;
        public static final ActivityStartedParams DEFAULT_INSTANCE = new ActivityStartedParams();
        public int bitField0_;
        public boolean flag;
        public String name;

        public static final class ActivityStartedParamsBuilder extends l.a implements t {
            public ActivityStartedParamsBuilder(byte b) {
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
            return this.name;
        }

        private boolean hasFlag() {
            return (this.bitField0_ & 2) == 2;
        }

        public final boolean getFlag() {
            return this.flag;
        }

        public ActivityStartedParams() {
            this.name = "";
        }

        @Override
        public final void a(com.appbrain.e.g output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.name);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.a(2, this.flag);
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
                size = 0 + com.appbrain.e.g.b(1, this.name);
            }
            if ((this.bitField0_ & 2) == 2) {
                // A bool's size depends only on its tag, so the flag value is not passed.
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
                    this.name = visitor.a(hasName(), this.name, other.hasName(), other.name);
                    this.flag = visitor.a(hasFlag(), this.flag, other.hasFlag(), other.flag);
                    if (visitor == l.h.a) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    f input = (f) arg0;
                    boolean z = false;
                    while (!z) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    z = true;
                                    break;
                                // Tag 10 is field 1, length-delimited. Tag 16 below is field 2 as
                                // a varint.
                                case 10:
                                    String s = input.i();
                                    this.bitField0_ |= 1;
                                    this.name = s;
                                    break;
                                case 16:
                                    this.bitField0_ |= 2;
                                    this.flag = input.h();
                                    break;
                                default:
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    z = true;
                                    break;
                            }
                        } catch (o e) {
                            throw new RuntimeException(e.a(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new o(e2.getMessage()).a(this));
                        }
                    }
                    break;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Double-checked lazy creation. The volatile PARSER ensures other threads see
                    // a fully built parser.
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
            // Every handled case that falls out of the switch, such as the stream merge, returns
            // the default instance, not this.
            return DEFAULT_INSTANCE;
        }
    }

    public static final class ComebackEventBuilder extends l.a implements t {
        public ComebackEventBuilder(byte b) {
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
     * Optional longValue (field 1, bit 1) and doubleValue (field 2, bit 2). An unset doubleValue
     * reads as 1.0.
     */
    public static final class NumericValue extends l implements t {
        public static volatile v PARSER;
        public static final NumericValue DEFAULT_INSTANCE = new NumericValue();
        public int bitField0_;
        public double doubleValue;
        public long longValue;

        public static final class NumericValueBuilder extends l.a implements t {
            public NumericValueBuilder(byte b) {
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

        public static void setDoubleValue(NumericValue msg, double value) {
            msg.bitField0_ |= 2;
            msg.doubleValue = value;
        }

        public static void setLongValue(NumericValue msg, long value) {
            msg.bitField0_ |= 1;
            msg.longValue = value;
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
            return this.longValue;
        }

        private boolean hasDoubleValue() {
            return (this.bitField0_ & 2) == 2;
        }

        public final double getDoubleValue() {
            return this.doubleValue;
        }

        /**
         * The default doubleValue is 1.0, not 0.0. The shared default instance and a fresh message
         * therefore report 1.0 when the field is absent.
         */
        public NumericValue() {
            this.doubleValue = 1.0d;
        }

        @Override
        public final void a(com.appbrain.e.g output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.longValue);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.a(2, this.doubleValue);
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
                size = 0 + com.appbrain.e.g.c(1, this.longValue);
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
                    this.longValue = visitor.a(hasLongValue(), this.longValue, other.hasLongValue(), other.longValue);
                    this.doubleValue = visitor.a(hasDoubleValue(), this.doubleValue, other.hasDoubleValue(), other.doubleValue);
                    if (visitor == l.h.a) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    f input = (f) arg0;
                    boolean z = false;
                    while (!z) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    z = true;
                                    break;
                                case 8:
                                    this.bitField0_ |= 1;
                                    this.longValue = input.d();
                                    break;
                                // Tag 17 is field 2 as a fixed 64-bit double. Tag 8 above is field
                                // 1 as a varint.
                                case 17:
                                    this.bitField0_ |= 2;
                                    this.doubleValue = input.b();
                                    break;
                                default:
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    z = true;
                                    break;
                            }
                        } catch (o e) {
                            throw new RuntimeException(e.a(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new o(e2.getMessage()).a(this));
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
     * Holds only timeoutMillis (field 1, bit 1), one branch of the ComebackEvent oneof.
     */
    public static final class UserComebackParams extends l implements t {
        public static volatile v PARSER;
        public static final UserComebackParams DEFAULT_INSTANCE = new UserComebackParams();
        public int bitField0_;
        public long timeoutMillis;

        public static final class UserComebackParamsBuilder extends l.a implements t {
            public UserComebackParamsBuilder(byte b) {
                this();
            }

            public UserComebackParamsBuilder() {
                super(UserComebackParams.getDefault());
            }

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
         * Despite the "default" in its name, this sets the field present at 300000 ms (5 minutes).
         * It is then serialized, unlike a truly unset field, which reads 0.
         */
        public static void setTimeoutToDefault(UserComebackParams msg) {
            msg.bitField0_ |= 1;
            msg.timeoutMillis = 300000L;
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
            return this.timeoutMillis;
        }

        @Override
        public final void a(com.appbrain.e.g output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.a(1, this.timeoutMillis);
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
                size = 0 + com.appbrain.e.g.c(1, this.timeoutMillis);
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
                    this.timeoutMillis = visitor.a(hasTimeoutMillis(), this.timeoutMillis, other.hasTimeoutMillis(), other.timeoutMillis);
                    if (visitor == l.h.a) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    f input = (f) arg0;
                    boolean z = false;
                    while (!z) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                case 0:
                                    z = true;
                                    break;
                                case 8:
                                    this.bitField0_ |= 1;
                                    this.timeoutMillis = input.d();
                                    break;
                                default:
                                    if (a(tag, input)) {
                                        break;
                                    }
                                    z = true;
                                    break;
                            }
                        } catch (o e) {
                            throw new RuntimeException(e.a(this));
                        } catch (IOException e2) {
                            throw new RuntimeException(new o(e2.getMessage()).a(this));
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
     * Falls back to USER_COMEBACK when the stored number has no constant. The constructor sets
     * type to 1, so an unset field reads the same as USER_COMEBACK.
     */
    public final ComebackType getType() {
        ComebackType result = ComebackType.forNumber(this.type);
        if (result == null) {
            result = ComebackType.USER_COMEBACK;
        }
        return result;
    }

    public final boolean hasValueOne() {
        return (this.bitField0_ & 2) == 2;
    }

    /**
     * Never returns null. When unset, it returns the shared default NumericValue, whose
     * doubleValue is 1.0.
     */
    public final NumericValue getValueOne() {
        return this.valueOne == null ? NumericValue.getDefaultInstance() : this.valueOne;
    }

    public final boolean hasValueTwo() {
        return (this.bitField0_ & 4) == 4;
    }

    public final NumericValue getValueTwo() {
        return this.valueTwo == null ? NumericValue.getDefaultInstance() : this.valueTwo;
    }

    public final boolean hasScale() {
        return (this.bitField0_ & 8) == 8;
    }

    public final double getScale() {
        return this.scale;
    }

    private boolean hasLabel() {
        return (this.bitField0_ & 16) == 16;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns the shared default instance unless paramsCase is 2. A caller cannot tell "unset"
     * from "set to defaults" without checking paramsCase.
     */
    public final UserComebackParams getUserComebackParams() {
        if (this.paramsCase == 2) {
            return (UserComebackParams) this.params;
        }
        return UserComebackParams.getDefaultInstance();
    }

    public final ActivityStartedParams getActivityStartedParams() {
        if (this.paramsCase == 7) {
            return (ActivityStartedParams) this.params;
        }
        return ActivityStartedParams.getDefaultInstance();
    }

    public final boolean hasCount() {
        return (this.bitField0_ & 128) == 128;
    }

    public final int getCount() {
        return this.count;
    }

    public ComebackEvent() {
        this.paramsCase = 0;
        this.type = 1;
        this.label = "";
    }

    /**
     * Fields are written in field-number order. The two oneof branches are interleaved at
     * positions 2 and 7 and are gated by paramsCase, not by bitField0_.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.b(1, this.type);
        }
        if (this.paramsCase == 2) {
            output.a(2, (UserComebackParams) this.params);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.a(3, getValueOne());
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(4, getValueTwo());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.a(5, this.scale);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.a(6, this.label);
        }
        if (this.paramsCase == 7) {
            output.a(7, (ActivityStartedParams) this.params);
        }
        if ((this.bitField0_ & 128) == 128) {
            output.b(8, this.count);
        }
        this.b_3.a(output);
    }

    /**
     * The computed size is cached in c_3, where -1 means not yet computed. The cache is never
     * reset here, so a setter called after d() leaves a stale size.
     */
    @Override
    public final int d() {
        int size = this.c_3;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size = 0 + com.appbrain.e.g.e(1, this.type);
        }
        if (this.paramsCase == 2) {
            size += com.appbrain.e.g.b(2, (UserComebackParams) this.params);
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
            size += com.appbrain.e.g.b(6, this.label);
        }
        if (this.paramsCase == 7) {
            size += com.appbrain.e.g.b(7, (ActivityStartedParams) this.params);
        }
        // Field 8 was read with input.e(), and its size is computed by g.d, the counterpart of the
        // g.b writer.
        if ((this.bitField0_ & 128) == 128) {
            size += com.appbrain.e.g.d(8, this.count);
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
                l.j visitor = (l.j) arg0;
                ComebackEvent other = (ComebackEvent) arg1;
                this.type = visitor.a(hasType(), this.type, other.hasType(), other.type);
                // Message fields are merged by reference and value, not by presence bit. A null on
                // either side is left for the visitor to resolve.
                this.valueOne = (NumericValue) visitor.a(this.valueOne, other.valueOne);
                this.valueTwo = (NumericValue) visitor.a(this.valueTwo, other.valueTwo);
                this.scale = visitor.a(hasScale(), this.scale, other.hasScale(), other.scale);
                this.label = visitor.a(hasLabel(), this.label, other.hasLabel(), other.label);
                this.count = visitor.a(hasCount(), this.count, other.hasCount(), other.count);
                // This maps the other message's raw paramsCase to the enum. A value other than 0,
                // 2 or 7 gives null, and the switch below would then throw NullPointerException.
                ParamsCase otherParamsCase;
                switch (other.paramsCase) {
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
                        this.params = visitor.a(this.paramsCase == 2, this.params, other.params);
                        break;
                    case ACTIVITY_STARTED_PARAMS:
                        this.params = visitor.a(this.paramsCase == 7, this.params, other.params);
                        break;
                    // When the other message has no params, the visitor is told only whether this
                    // one has them. this.params is left untouched.
                    case PARAMS_NOT_SET:
                        visitor.a(this.paramsCase != 0);
                        break;
                }
                // Only the merge visitor adopts the other side's case and presence bits. A
                // paramsCase of 0 never clears a branch already set here.
                if (visitor == l.h.a) {
                    int i = other.paramsCase;
                    if (i != 0) {
                        this.paramsCase = i;
                    }
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                f input = (f) arg0;
                com.appbrain.e.i extensionRegistry = (com.appbrain.e.i) arg1;
                boolean z = false;
                while (!z) {
                    try {
                        l.a builder;
                        int type;
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                z = true;
                                break;
                            // Tag 8 is field 1 as a varint. A number with no ComebackType constant
                            // is kept as an unknown field, not stored, so bit 1 stays clear and
                            // getType keeps returning its fallback.
                            case 8:
                                type = input.k();
                                if (ComebackType.forNumber(type) == null) {
                                    super.a(1, type);
                                    break;
                                }
                                this.bitField0_ |= 1;
                                this.type = type;
                                break;
                            // Tag 18 is field 2, length-delimited. If this branch is already
                            // active, the new bytes are merged into the existing params instead of
                            // replacing them. Any ActivityStartedParams held before is simply
                            // replaced, because the oneof holds one branch only.
                            case 18:
                                builder = this.paramsCase == 2 ? (UserComebackParams.UserComebackParamsBuilder) ((UserComebackParams) this.params).p() : null;
                                this.params = input.a(UserComebackParams.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a((UserComebackParams) this.params);
                                    this.params = builder.f();
                                }
                                this.paramsCase = 2;
                                break;
                            // Tag 26 is field 3. A repeated occurrence merges into the current
                            // valueOne when bit 2 is set, so fields set in both keep the later
                            // value.
                            case 26:
                                builder = (this.bitField0_ & 2) == 2 ? (NumericValue.NumericValueBuilder) this.valueOne.p() : null;
                                this.valueOne = (NumericValue) input.a(NumericValue.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.valueOne);
                                    this.valueOne = (NumericValue) builder.f();
                                }
                                this.bitField0_ |= 2;
                                break;
                            // Tag 34 is field 4. It follows the same merge rule as field 3,
                            // guarded by bit 4.
                            case 34:
                                builder = (this.bitField0_ & 4) == 4 ? (NumericValue.NumericValueBuilder) this.valueTwo.p() : null;
                                this.valueTwo = (NumericValue) input.a(NumericValue.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.valueTwo);
                                    this.valueTwo = (NumericValue) builder.f();
                                }
                                this.bitField0_ |= 4;
                                break;
                            // Tag 41 is field 5 as a fixed 64-bit double, which is why its size is
                            // computed from the tag alone.
                            case 41:
                                this.bitField0_ |= 8;
                                this.scale = input.b();
                                break;
                            case 50:
                                String s = input.i();
                                this.bitField0_ |= 16;
                                this.label = s;
                                break;
                            // Tag 58 is field 7. Its merge rule matches tag 18, with the
                            // ActivityStartedParams branch. Parsing it after field 2 discards the
                            // user comeback params.
                            case 58:
                                builder = this.paramsCase == 7 ? (ActivityStartedParams.ActivityStartedParamsBuilder) ((ActivityStartedParams) this.params).p() : null;
                                this.params = input.a(ActivityStartedParams.getParser(), extensionRegistry);
                                if (builder != null) {
                                    builder.a((ActivityStartedParams) this.params);
                                    this.params = builder.f();
                                }
                                this.paramsCase = 7;
                                break;
                            case 64:
                                this.bitField0_ |= 128;
                                this.count = input.e();
                                break;
                            // A tag that a(tag, input) cannot consume ends the loop, just as the
                            // end-of-input tag 0 does.
                            default:
                                if (a(tag, input)) {
                                    break;
                                }
                                z = true;
                                break;
                        }
                    } catch (o e) {
                        throw new RuntimeException(e.a(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new o(e2.getMessage()).a(this));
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
        return DEFAULT_INSTANCE;
    }

    /**
     * Throws NullPointerException for a null type. Otherwise it stores the enum's wire number and
     * marks bit 1.
     */
    public static void setType(ComebackEvent msg, ComebackType type) {
        if (type == null) {
            throw new NullPointerException();
        }
        msg.bitField0_ |= 1;
        msg.type = type.getNumber();
    }

    /**
     * Switches the oneof to the user comeback branch. Any ActivityStartedParams previously held is
     * dropped.
     */
    public static void setUserComebackParams(ComebackEvent msg, UserComebackParams.UserComebackParamsBuilder builder) {
        msg.params = builder.g();
        msg.paramsCase = 2;
    }

    /**
     * Rejects null so that label is never null. The constructor starts it as "", with bit 16
     * clear.
     */
    public static void setLabel(ComebackEvent msg, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        msg.bitField0_ |= 16;
        msg.label = value;
    }

    /**
     * Marks scale as present with value 1.0 rather than clearing it. hasScale() therefore returns
     * true afterwards, and the scale is serialized.
     */
    public static void setScaleToDefault(ComebackEvent msg) {
        msg.bitField0_ |= 8;
        msg.scale = 1.0d;
    }

    public static ComebackEventBuilder newBuilder() {
        return (ComebackEventBuilder) DEFAULT_INSTANCE.p();
    }
}
