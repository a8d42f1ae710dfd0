package air.mobi.melrovel.gp.bingo.lite;

public class GetVersionCode
{
	public static void main(String[] args)
	{
		String full = "1.0.3";
		System.out.println(full);
	}
}
