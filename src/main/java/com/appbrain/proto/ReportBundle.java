/*
 * Collects a report and converts it to and from a tagged stream. It holds an optional AdSettings
 * at field 1, an orderId_ flag at field 2, AppInfo entries at field 3, a flagTwo_ flag at field 4
 * and AdInfo entries at field 5. The static helpers and Builder methods append entries or set
 * values, raising bit 1 for the settings and bit 4 for flagTwo_. orderId_'s bit 2 is raised when
 * tag 16 is parsed and by the OR in VISIT. a(output) emits the fields in number order, flags and
 * lists interleaved, and d() mirrors that order and caches the sum in c_3.
 */
package com.appbrain.proto;

import com.appbrain.e.f;
import com.appbrain.e.l;
import com.appbrain.e.n;
import com.appbrain.e.o;
import com.appbrain.e.s;
import com.appbrain.e.t;
import com.appbrain.e.v;

import java.io.IOException;
import java.io.InputStream;

public final class ReportBundle extends l implements t {
    public static volatile v PARSER;
    public static final ReportBundle DEFAULT_INSTANCE = new ReportBundle();
    // Bit mask of the optional fields that are set.
    public int bitField0_;
    /**
     * May be null. getConfig substitutes the AdSettings default instance, while presence is
     * tracked by bit 1.
     */
    public AdSettings config_;
    public boolean orderId_;
    public boolean flagTwo_;
    /**
     * Both lists have no presence bits. appInfos_ holds AppInfo entries and adInfos_ holds AdInfo
     * entries.
     */
    public n.e appInfos_ = l.s();
    public n.e adInfos_ = l.s();

    static {
        // DEFAULT_INSTANCE is assigned earlier in textual order, so n() runs on a constructed
        // object.
        DEFAULT_INSTANCE.n();
    }

    /**
     * Hands the stream to l.a with the default instance and declares no checked exception.
     */
    public static ReportBundle parseFrom(InputStream stream) {
        return (ReportBundle) l.a(DEFAULT_INSTANCE, stream);
    }

    /**
     * Appends the AppInfo returned by builder.g(), not the builder. The list is first replaced
     * with l.a(list) when its a() is false.
     */
    public static void addAppInfo(ReportBundle reportBundle, AppInfo.Builder builder) {
        if (!reportBundle.appInfos_.a()) {
            reportBundle.appInfos_ = l.a(reportBundle.appInfos_);
        }
        reportBundle.appInfos_.add((AppInfo) builder.g());
    }

    /**
     * getClass() throws NullPointerException for a null adInfo before adInfos_ is touched.
     */
    public static void addAdInfo(ReportBundle reportBundle, AdInfo adInfo) {
        adInfo.getClass();
        if (!reportBundle.adInfos_.a()) {
            reportBundle.adInfos_ = l.a(reportBundle.adInfos_);
        }
        reportBundle.adInfos_.add(adInfo);
    }

    /**
     * Replaces any earlier config_ outright. Parsing a second field 1 instead combines through a
     * builder.
     */
    public static void setConfig(ReportBundle reportBundle, AdSettings adSettings) {
        adSettings.getClass();
        reportBundle.config_ = adSettings;
        reportBundle.bitField0_ |= 1;
    }

    /**
     * Raises bit 4 so flagTwo_ is written as field 4 even when it is false.
     */
    public static void setFlagTwo(ReportBundle reportBundle, boolean value) {
        reportBundle.bitField0_ |= 4;
        reportBundle.flagTwo_ = value;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.p();
    }

    public static ReportBundle getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never returns null, so writing with bit 1 set and a null config_ emits the default
     * AdSettings.
     */
    private AdSettings getConfig() {
        return this.config_ == null ? AdSettings.getDefaultInstance() : this.config_;
    }

    private boolean hasOrderId() {
        return (this.bitField0_ & 2) == 2;
    }

    private boolean hasFlagTwo() {
        return (this.bitField0_ & 4) == 4;
    }

    @Override
    public final Object a(l.i method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ReportBundle();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                this.appInfos_.b();
                this.adInfos_.b();
                return null;
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case VISIT: {
                l.j visitor = (l.j) arg0;
                ReportBundle reportBundle = (ReportBundle) arg1;
                // The fields are visited in field-number order. The message and lists pass only
                // values, and the flags also pass presence.
                this.config_ = (AdSettings) visitor.a(this.config_, reportBundle.config_);
                this.orderId_ = visitor.a(hasOrderId(), this.orderId_, reportBundle.hasOrderId(), reportBundle.orderId_);
                this.appInfos_ = visitor.a(this.appInfos_, reportBundle.appInfos_);
                this.flagTwo_ = visitor.a(hasFlagTwo(), this.flagTwo_, reportBundle.hasFlagTwo(), reportBundle.flagTwo_);
                this.adInfos_ = visitor.a(this.adInfos_, reportBundle.adInfos_);
                // Only for the visitor l.h.a are the other bundle's bits OR'd in, so 1 | 4 gives
                // 5.
                if (visitor == l.h.a) {
                    this.bitField0_ |= reportBundle.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                f input = (f) arg0;
                com.appbrain.e.i registry = (com.appbrain.e.i) arg1;
                while (!done) {
                    try {
                        int tag = input.a();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // The builder has to come from the old config_ before the next line
                            // overwrites it. A repeated field 1 is then given to builder.a, and
                            // builder.f() becomes config_.
                            l.a builder = (this.bitField0_ & 1) == 1 ? (AdSettings.Builder) this.config_.p() : null;
                            AdSettings parsed = this.config_ = (AdSettings) input.a(AdSettings.parser(), registry);
                            if (builder != null) {
                                builder.a(parsed);
                                this.config_ = (AdSettings) builder.f();
                            }
                            this.bitField0_ |= 1;
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.orderId_ = input.h();
                        } else if (tag == 26) {
                            if (!this.appInfos_.a()) {
                                this.appInfos_ = l.a(this.appInfos_);
                            }
                            // Each occurrence is parsed with AppInfo.parser() and the registry
                            // from arg1, then appended in stream order.
                            this.appInfos_.add((AppInfo) input.a(AppInfo.parser(), registry));
                        } else if (tag == 32) {
                            this.bitField0_ |= 4;
                            this.flagTwo_ = input.h();
                        } else if (tag == 42) {
                            if (!this.adInfos_.a()) {
                                this.adInfos_ = l.a(this.adInfos_);
                            }
                            this.adInfos_.add((AdInfo) input.a(AdInfo.parser(), registry));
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
                // PARSER is created once, with double-checked locking on ReportBundle.class.
                if (PARSER == null) {
                    synchronized (ReportBundle.class) {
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
     * Worked example: bitField0_ = 5 with one AppInfo and two AdInfos writes field 1 and then one
     * field 3 entry. The field 4 flag and two field 5 entries follow, and orderId_ is skipped.
     */
    @Override
    public final void a(com.appbrain.e.g output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.a(1, getConfig());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.a(2, this.orderId_);
        }
        for (int i = 0; i < this.appInfos_.size(); i++) {
            output.a(3, (s) this.appInfos_.get(i));
        }
        if ((this.bitField0_ & 4) == 4) {
            output.a(4, this.flagTwo_);
        }
        for (int i = 0; i < this.adInfos_.size(); i++) {
            output.a(5, (s) this.adInfos_.get(i));
        }
        this.b_3.a(output);
    }

    public final boolean getFlagTwo() {
        return this.flagTwo_;
    }

    /**
     * Returns c_3 unless it is -1. Otherwise it sums the parts in the same order as a(output),
     * adds b_3.d(), and caches the result.
     */
    @Override
    public final int d() {
        int memoized = this.c_3;
        if (memoized != -1) {
            return memoized;
        }
        int size = (this.bitField0_ & 1) == 1 ? com.appbrain.e.g.b(1, getConfig()) : 0;
        if ((this.bitField0_ & 2) == 2) {
            // Both flags are sized from their field number only, so true and false cost the same.
            size += com.appbrain.e.g.g(2);
        }
        for (int i = 0; i < this.appInfos_.size(); i++) {
            size += com.appbrain.e.g.b(3, (s) this.appInfos_.get(i));
        }
        if ((this.bitField0_ & 4) == 4) {
            size += com.appbrain.e.g.g(4);
        }
        for (int i = 0; i < this.adInfos_.size(); i++) {
            size += com.appbrain.e.g.b(5, (s) this.adInfos_.get(i));
        }
        int total = size + this.b_3.d();
        this.c_3 = total;
        return total;
    }

    /**
     * Each method calls e() before forwarding to the static helper of the same name on a_3, and
     * returns this for chaining.
     */
    public static final class Builder extends com.appbrain.e.l.a implements t {
        public Builder() {
            super(ReportBundle.getDefaultInstance());
        }

        public Builder(byte ignored) {
            this();
        }

        public final Builder addAppInfo(AppInfo.Builder builder) {
            e();
            ReportBundle.addAppInfo((ReportBundle) this.a_3, builder);
            return this;
        }

        public final Builder addAdInfo(AdInfo adInfo) {
            e();
            ReportBundle.addAdInfo((ReportBundle) this.a_3, adInfo);
            return this;
        }

        public final Builder setConfig(AdSettings adSettings) {
            e();
            ReportBundle.setConfig((ReportBundle) this.a_3, adSettings);
            return this;
        }

        public final Builder setFlagTwo(boolean value) {
            e();
            ReportBundle.setFlagTwo((ReportBundle) this.a_3, value);
            return this;
        }
    }
}
