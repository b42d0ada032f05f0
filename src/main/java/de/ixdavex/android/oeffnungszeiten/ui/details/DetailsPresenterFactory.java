/*
 * Returns a new, independent DetailsPresenter on each create() call.
 */
package de.ixdavex.android.oeffnungszeiten.ui.details;

import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

public class DetailsPresenterFactory implements PresenterFactory<DetailsPresenter>
{
	@Override
	public DetailsPresenter create()
	{
		return new DetailsPresenter();
	}
}
