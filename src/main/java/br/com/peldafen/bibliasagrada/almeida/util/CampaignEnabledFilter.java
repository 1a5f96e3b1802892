/*
 * Predicate that casts each tested object to PromotionItem and returns
 * InAppCampaignPromotionUtil.isForAllApps for it; other types throw ClassCastException.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class CampaignEnabledFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return InAppCampaignPromotionUtil.isForAllApps((PromotionItem) obj);
    }
}
