/*
 * Wraps one string set at construction and exposes it read-only.
 */
package app.recharge;

public class TextHolder
	{
		private String text;


		public TextHolder(String text)
		{
			this.text = text;
		}

		public String getText()
		{
			return text;
		}
	}
