/*
 * The "select" tab of SelectReadingPlanActivity: every reading plan of planos_estudos, drawn by
 * ReadingPlanAdapter. Tapping a plan starts it (unless it is already running, which keeps its
 * progress), makes it the plan of the progress tab (preference planIdint) and turns to that tab.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ReadingPlanAdapter;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;

import java.util.List;

public class PlanListFragment extends Fragment {
    private ReadingPlanRepository repository;
    private ListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.listview, container, false);
        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) ->
                choosePlan((ReadingPlan) parent.getItemAtPosition(position)));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        List plans = getRepository().getAllPlans();
        listView.setAdapter(new ReadingPlanAdapter(requireContext(), R.layout.my_plan_item, R.id.plan_title, plans));
    }

    private ReadingPlanRepository getRepository() {
        if (repository == null) {
            repository = new ReadingPlanRepository(requireContext());
        }
        return repository;
    }

    private void choosePlan(ReadingPlan plan) {
        if (!getRepository().isPlanActive(plan.getId())) {
            getRepository().startReadingPlan(plan.getId());
        }
        new PreferenceStore(requireContext()).putInt("planIdint", plan.getId());
        ViewPager pager = requireActivity().findViewById(R.id.viewpager);
        if (pager != null) {
            pager.setCurrentItem(1);
        }
    }
}
