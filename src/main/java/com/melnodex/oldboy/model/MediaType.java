/*
 * Media kinds with fixed integer codes 0 to 5, used to store and restore a type as an int. getCode
 * and fromCode are inverses for those codes, and isPlayable marks the three content kinds.
 */
package com.melnodex.oldboy.model;

public enum MediaType {
		Unknown(0),
		Video(1),
		Audio(2),
		Text(3),
		Col(4),
		Collist(5);
		
		private int code = 0;

		MediaType(int code) {
			this.code = code;
		}
		
		/**
		 * Video, Audio and Text only; Unknown, Col, Collist and null give false.
		 */
		public static boolean isPlayable(MediaType type){
			if(type == MediaType.Video 
					|| type == MediaType.Audio 
					|| type == MediaType.Text){
				return true;
			}
			return false;
		}
		
		public int getCode() {
			return this.code;
		}
		/**
		 * Any code outside 1 to 5, such as 0, 9 or -1, maps to Unknown; for example fromCode(2) is
		 * Audio.
		 */
		public static MediaType fromCode(int code) {
			MediaType resourceType = MediaType.Unknown;
			switch(code){
			case 1:{
				resourceType = MediaType.Video;
				break;
			}
			case 2:{
				resourceType = MediaType.Audio;
				break;
			}
			case 3:{
				resourceType = MediaType.Text;
				break;
			}
			case 4:{
				resourceType = MediaType.Col;
				break;
			}
			case 5:{
				resourceType = MediaType.Collist;
				break;
			}
			}
			return resourceType;
		}
	};
