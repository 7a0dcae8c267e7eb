/*
 * Builds a list of every region the phone number library supports, shows it as a plain list and
 * hands the tapped region's name and calling code back through UIDevice.destroyAdaptiveUI with
 * RESULT_OK. Each region is named in the device language and sorted by that name. The list is
 * rebuilt each time the view is created. The same list backs the adapter and the click lookup. The
 * action bar shows a title and a Cancel text, and a click on that text closes the screen with no
 * result data.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the dialpad user pick the country of the number. Returns RESULT_OK with "country_name"
 * and "country_code" (the calling code as decimal digits, e.g. "44").
 */
public class SelectCountryFragment extends MXFragment implements SimpleBarConfigurationFactory,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * A region the phone number library knows, with its calling code.
     */
    static class Country {
        final String name;
        final int callingCode;

        Country(String name, int callingCode) {
            this.name = name;
            this.callingCode = callingCode;
        }

        @Override
        public String toString() {
            // Each row shows this text, because ArrayAdapter draws toString(): region GB in an
            // English locale reads "United Kingdom (+44)".
            return name + " (+" + callingCode + ")";
        }
    }

    /**
     * The adapter shows this list and onItemClick indexes it, so a row's position is its index
     * here.
     */
    private final List<Country> countries = new ArrayList<>();

    /**
     * Every supported region, named in the user's language and sorted by name.
     */
    static List<Country> loadCountries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> list = new ArrayList<>();
        // Several regions share a calling code (US and CA both give 1), so codes repeat across
        // rows while each row is still one region.
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry();
            list.add(new Country(name, util.getCountryCodeForRegion(region)));
        }
        // The Collator of the default locale orders names by that language's rules rather than by
        // char values, so accented names sort next to their plain letters.
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<Country>() {
            @Override
            public int compare(Country c1, Country c2) {
                return collator.compare(c1.name, c2.name);
            }
        });
        return list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_country, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is cleared first so that a view created again for the same fragment does not
        // list each region twice.
        countries.clear();
        countries.addAll(loadCountries());
        ListView listView = view.findViewById(R.id.country_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Country country = countries.get(position);
        Intent intent = new Intent();
        intent.putExtra("country_name", country.name);
        // The code is sent as a decimal string without the plus sign, so 44 becomes "44".
        intent.putExtra("country_code", String.valueOf(country.callingCode));
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.UC_Select_Country);
                view.showLeftText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
