/*
 * Predicate bound to a fixed key: test casts each object to PromotionItem and returns
 * InAppCampaignPromotionUtil.matchesPackage(key, item), while other argument types throw
 * ClassCastException.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class CampaignKeyFilter implements Predicate {
    public final String key;

    public CampaignKeyFilter(String key) {
        this.key = key;
    }

    @Override
    public final boolean test(Object obj) {
        return InAppCampaignPromotionUtil.matchesPackage(this.key, (PromotionItem) obj);
    }
}
