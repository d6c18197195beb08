// Stand-in for Google Mobile Ads' AdRequest: holds the keywords the app adds.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {
    private final List<String> mKeywords;

    private AdRequest(List<String> keywords) {
        mKeywords = Collections.unmodifiableList(keywords);
    }

    public static class Builder {
        private final List<String> mKeywords = new ArrayList<>();

        public Builder addKeyword(String keyword) {
            mKeywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(mKeywords));
        }
    }
}
