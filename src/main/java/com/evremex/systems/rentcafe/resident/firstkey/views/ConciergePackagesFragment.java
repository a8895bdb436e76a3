package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.widget.TextView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Package;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergePackageListGetWs;

import java.util.List;

/**
 * The resident's packages. A tap opens ConciergePackageFragment; after a contactless pickup is
 * authorized there, it closes and the list loads again.
 */
public class ConciergePackagesFragment extends ConciergeListFragment<Package, ConciergePackageListGetWs>
{
	@Override
	int getEmptyText()
	{
		return R.string.concierge_packages_empty;
	}

	@Override
	int getTitle()
	{
		return R.string.concierge_packages;
	}

	@Override
	ConciergePackageListGetWs newListWs()
	{
		return new ConciergePackageListGetWs();
	}

	@Override
	List<Package> loadList(ConciergePackageListGetWs webService) throws Exception
	{
		webService.getPackageList(getActivity());
		return webService.getPackages();
	}

	@Override
	void bindRow(Package item, TextView text1, TextView text2)
	{
		text1.setText(getString(item.isInbound() ? R.string.concierge_package_delivery : R.string.concierge_package_drop_offs) + " " + item.getPackageId() + " · " + item.getSource());
		text2.setText(item.getStatus());
	}

	@Override
	void open(Package item)
	{
		openDetail(ConciergePackageFragment.newInstance(item), ConciergePackageFragment.FRAGMENT_NAME);
	}

	/** Called by ConciergePackageFragment once the resident closes the confirmation. */
	public void onAuthorizePackageRelease()
	{
		getParentFragmentManager().popBackStack();
	}
}
