/*
 * Predicate bound to a fixed target string: test casts each object to PromotionItem and returns
 * InAppCampaignPromotionUtil.isUrlForOtherPackage(target, item), while other types throw
 * ClassCastException.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class CampaignTargetFilter implements Predicate {
    public final String target;

    public CampaignTargetFilter(String target) {
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        return InAppCampaignPromotionUtil.isUrlForOtherPackage(this.target, (PromotionItem) obj);
    }
}
