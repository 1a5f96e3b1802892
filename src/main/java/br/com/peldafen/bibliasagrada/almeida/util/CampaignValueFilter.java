/*
 * Predicate bound to a fixed value: test casts each object to PromotionItem and returns
 * InAppCampaignPromotionUtil.differsFromPackage(value, item), while other types throw
 * ClassCastException.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class CampaignValueFilter implements Predicate {
    public final String value;

    public CampaignValueFilter(String value) {
        this.value = value;
    }

    @Override
    public final boolean test(Object obj) {
        return InAppCampaignPromotionUtil.differsFromPackage(this.value, (PromotionItem) obj);
    }
}
